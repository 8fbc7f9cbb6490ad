/*
 * Holds the result code for deleting a track and the Listener through which a host receives action
 * codes, with optional Intent data, for tracks and segments.
 */
package actions

import android.content.Intent

/**
 * Actions on a track and its segments, and the host that carries out their results.
 */
object TrackActions {

    /** The result of the delete action: the track is to be deleted. */
    const val ACTION_DELETE = 4

    interface Listener {
        fun onResultAction(actionCode: Int, returnData: Intent?)
        fun onTrackUpdated(actionCode: Int, returnData: Intent?)
        fun onTrackAction(actionCode: Int)
        fun onSegmentAction(actionCode: Int)
    }
}
