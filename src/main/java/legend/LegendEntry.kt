package legend

import com.miberen.mapapp.LegendItem

/**
 * A legend entry of a title and a text (string resources).
 */
class LegendEntry(val titleResId: Int, val textResId: Int) : LegendItem()
