package app.views

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import model.MapItem
import model.Track
import com.miberen.mapapp.MapShape

class MapViewModel(app: Application) : AndroidViewModel(app) {

    /** Holds the current title of a selected item. */
    val titleData = MutableLiveData<String>()
    /** Holds the current description of a selected item. */
    val descriptionData = MutableLiveData<String>()
    /**
     * trackData and waypointData are not set by setSelectedItem.
     */
    val trackData = MutableLiveData<Track>()
    val waypointData = MutableLiveData<MapItem>()

    private var selectedItem: MapShape? = null

    /**
     * Set the current selected item.
     */
    fun setSelectedItem(item: MapShape?) {
        // A null item clears the selection but leaves the previous title and description in place.
        if (item != null) {
            titleData.value = item.getTitle()
            descriptionData.value = item.getDescription()
        }
        selectedItem = item
    }
}
