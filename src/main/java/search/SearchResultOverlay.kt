/*
 * An abstract map layer built on LocationSource; a subclass supplies hitTest, which decides
 * whether a touch lands on a result, and selectedResult, which reports the one it hit.
 */
package search

import android.view.MotionEvent
import app.map.overlay.LocationSource

/**
 * The search results on the map; a touch on one makes it the [selectedResult]. Nothing in the app
 * makes one ([com.miberen.mapapp.LayerSet.getSearchResultOverlay] gives none), so it holds only
 * what the touch handler asks of it.
 */
abstract class SearchResultOverlay : LocationSource() {

    abstract val selectedResult: SearchResult?

    /** Whether a result lies under the touch; the one found becomes [selectedResult]. */
    abstract fun hitTest(e: MotionEvent): Boolean
}
