/*
 * Carries a search hit between components as a Parcelable: writeToParcel stores name, latitude and
 * longitude, and CREATOR rebuilds the result by reading them back in that same order.
 */
package search

import android.os.Parcel
import android.os.Parcelable

/**
 * A place found by a search: its name and position.
 */
class SearchResult(val name: String?, val latitude: Double, val longitude: Double) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        /**
         * Exposes CREATOR as a plain static field, which is where Android looks for a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchResult> {
            override fun createFromParcel(p: Parcel) = SearchResult(p.readString(), p.readDouble(), p.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<SearchResult>(size)
        }
    }
}
