/*
 * Shows a SearchResult kept as a Parcelable under "searchResult"; its name is the title, null if
 * the search gave none, and its coordinates are the details.
 */
package sheets

import android.content.Context
import android.os.Bundle
import androidx.core.os.BundleCompat
import search.SearchResult

/**
 * A place found by a search: its name and coordinates.
 */
class SearchResultFragment : BottomSheetFragment<SearchResult>() {

    override fun readItem(args: Bundle) = BundleCompat.getParcelable(args, "searchResult", SearchResult::class.java)

    override fun writeItem(args: Bundle, item: SearchResult) = args.putParcelable("searchResult", item)

    override fun describe(ctx: Context, item: SearchResult) = item.name to coords(item.latitude, item.longitude)
}
