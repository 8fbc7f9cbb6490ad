/*
 * Joins the feature module's listeners as soon as it is built, and release takes it out again, so
 * every instance needs a matching release or the module keeps holding it. isPro asks
 * ActivityHelper on each read instead of caching.
 */
package ui

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.miberen.mapapp.ActivityHelper
import com.miberen.mapapp.FeatureModule
import com.miberen.mapapp.MapApp

/**
 * The pro state of the app for a map screen: whether the pro upgrade is bought, and
 * [proStatusChanged], set to true when a purchase changes the feature module's flags.
 */
class ProStateHandler(private val app: Application) : FeatureModule.ProgressListener {

    /** A screen that reacts to a change of the pro state. */
    interface ProStateListener

    val proStatusChanged = MutableLiveData(false)

    val isPro: Boolean
        get() = ActivityHelper.checkLicense(app)

    init {
        MapApp.getFeatureModule(app).items.add(this)
    }

    /**
     * The provider's licence and consent are checked for the free version only.
     */
    fun needsLicenseCheck(): Boolean = !isPro

    /** The feature module's flags went from [current] to [total]. */
    override fun onProgress(current: Int, total: Int) {
        // postValue lets the module call from any thread; nothing here sets the flag back to
        // false.
        if (current != total) proStatusChanged.postValue(true)
    }

    /** Stops hearing of the feature module. */
    fun release() {
        MapApp.getFeatureModule(app).items.remove(this)
    }
}
