/*
 * Runs work off the main thread behind an optional blocking progress dialog. execute shows the
 * dialog, starts a plain thread for doInBackground, and posts the result back through a
 * main-looper Handler. The cancel listener and the posted callback share the cancelled flag. Once
 * the user cancels, onPostExecute is skipped, though doInBackground still runs to its end.
 */
package tasks

import android.app.AlertDialog
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity

/**
 * Runs [doInBackground] on a worker thread, with a progress dialog on the activity while it runs,
 * and hands its result to [onPostExecute] on the main thread.
 *
 * @param cancelable   whether the user may cancel the dialog; a cancelled task's result is dropped
 * @param showProgress whether the progress dialog shows
 */
abstract class DialogAsyncTask(
    private val activity: FragmentActivity,
    private val cancelable: Boolean,
    private val showProgress: Boolean
) {

    /**
     * Stays null when showProgress is false.
     */
    private var dialog: Dialog? = null

    @Volatile
    private var cancelled = false

    abstract fun doInBackground(vararg params: Any?): Any?

    /**
     * Closes the progress dialog; subclasses take the result.
     */
    open fun onPostExecute(result: Any?) {
        // Overrides must call this for the dialog to close.
        dialog?.dismiss()
    }

    /**
     * It builds and shows a dialog, so it is called on the main thread.
     */
    fun execute(vararg params: Any?) {
        if (showProgress) {
            dialog = AlertDialog.Builder(activity)
                .setView(ProgressBar(activity))
                .setCancelable(cancelable)
                .setOnCancelListener { cancelled = true }
                .show()
        }
        val main = Handler(Looper.getMainLooper())
        Thread {
            val result = doInBackground(*params)
            main.post { if (!cancelled) onPostExecute(result) }
        }.start()
    }
}
