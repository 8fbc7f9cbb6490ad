/*
 * Runs the app's start through StartRunner inside a Robolectric test and keeps device state
 * between separate runs in a folder on disk. Before the run, the saved shared storage is copied
 * into this run's external storage root, and the saved preferences are loaded with the @sdcard@
 * token replaced by that root. After the run, even if it fails, storage and preferences are
 * written back the other way. Arguments come from the start.args property, split on spaces; the
 * first one that does not start with -- is parsed as the Uri.
 */
package start

import android.net.Uri
import androidx.preference.PreferenceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The start command (README): starts the app in Robolectric as the launcher does and prints each
 * screen ([StartRunner]). Arguments in the system property start.args: a data URI (e.g.
 * geo:45.42,-75.70) for the start intent; --accept to accept the licence and pick the first folder
 * offered, as a user would; --reset to forget the device state that the runs keep in
 * target/start-device (the preferences and the shared storage).
 */
@RunWith(RobolectricTestRunner::class)
class StartCommand {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Splitting on single spaces leaves empty entries for repeated spaces; the filter drops them,
     * and an unset property gives an empty list.
     */
    private val args = System.getProperty("start.args", "").split(' ').filter { it.isNotBlank() }
    private val device = File(System.getProperty("start.device", "target/start-device")).absoluteFile
    private val prefsFile = File(device, "prefs.tsv")
    private val sdcard = File(device, "sdcard")
    /**
     * The external storage root is the part of the external files path before "/Android/":
     * /a/b/Android/data/x/files gives /a/b.
     */
    private val ext = File(app.getExternalFilesDir(null)!!.path.substringBefore("/Android/"))

    @Test
    fun start() {
        // The reset happens before anything is loaded, so that run starts from nothing.
        if ("--reset" in args) device.deleteRecursively()
        // The device's shared storage lies in a new folder each run: its files and the paths that
        // the preferences hold are carried over.
        if (sdcard.isDirectory) sdcard.copyRecursively(ext, overwrite = true)
        // Preferences are written before StartRunner builds any activity, so the app reads them
        // from its first screen.
        loadPrefs()
        try {
            StartRunner(app, "--accept" in args).start(args.firstOrNull { !it.startsWith("--") }?.let { Uri.parse(it) })
        } finally {
            savePrefs()
        }
    }

    private fun loadPrefs() {
        if (!prefsFile.exists()) return
        val edit = PreferenceManager.getDefaultSharedPreferences(app).edit()
        // Each line is type, key and value separated by tabs; limit = 3 keeps any tabs inside the
        // value, and a line with fewer than three parts throws on destructuring.
        prefsFile.readLines().map { it.split('\t', limit = 3) }.forEach { (type, key, value) ->
            when (type) {
                "Boolean" -> edit.putBoolean(key, value.toBoolean())
                "Integer" -> edit.putInt(key, value.toInt())
                "Long" -> edit.putLong(key, value.toLong())
                "Float" -> edit.putFloat(key, value.toFloat())
                else -> edit.putString(key, value.replace(SDCARD, ext.path))
            }
        }
        // commit writes synchronously, so the values are in place before the app starts.
        edit.commit()
    }

    private fun savePrefs() {
        // The old copy is deleted first, so files removed during the run do not come back next
        // time.
        sdcard.deleteRecursively()
        ext.copyRecursively(sdcard, overwrite = true)
        // Type names are Java simple class names (Boolean, Integer, Long, Float, String), which
        // match what loadPrefs reads; Set values are skipped and not carried over.
        prefsFile.writeText(PreferenceManager.getDefaultSharedPreferences(app).all.entries
            .filter { it.value !is Set<*> }
            .joinToString("") { "${it.value!!.javaClass.simpleName}\t${it.key}\t${it.value.toString().replace(ext.path, SDCARD)}\n" })
    }

    private companion object {
        /**
         * Token that stands in saved preferences for the external storage root, whose path changes
         * from run to run.
         */
        const val SDCARD = "@sdcard@"
    }
}
