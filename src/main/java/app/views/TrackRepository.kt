package app.views

import model.Track
import prefs.Preferences
import android.content.Context
import com.miberen.mapapp.PrefsBase

/**
 * Repository for tracks.
 */
class TrackRepository private constructor(context: Context) {

	/**
	 * Listener that can be registered with a [TrackRepository].
	 */
	interface TrackListener {

	}

	var currentTrack: Track? = null
		private set
	private val preferences: Preferences = Preferences.getInstance(context)
	/**
	 * A plain list, so the same listener can be added twice, and remove drops only its first
	 * occurrence.
	 */
	private val listeners = ArrayList<TrackListener>()

	/**
	 * Adds the specified [TrackListener] to this [TrackRepository].
	 */
	fun addListener(l: TrackListener) {
		listeners.add(l)
	}

	/**
	 * Removes the specified [TrackListener] from this [TrackRepository].
	 */
	fun removeListener(l: TrackListener) {
		listeners.remove(l)
	}

	/**
	 * The constructor is private, so instances are obtained through the companion, which receives
	 * the constructor reference.
	 */
	companion object : PrefsBase<TrackRepository>(::TrackRepository)
}
