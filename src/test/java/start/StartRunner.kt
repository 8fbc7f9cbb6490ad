/*
 * Runs a chain of activities. start resolves each intent to an activity class through the package
 * manager, builds and sets it up with Robolectric, and hands it to follow. follow polls the
 * activity until it starts another one, finishes, or stops changing; a returned intent goes around
 * the loop again. Each poll renders the visible texts of the activity and its dialogs into a
 * screen string, which is recorded only when it differs from the previous one. screens, started,
 * current and clickButton are public, so tests can read and act after start returns.
 */
package start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Plays the host of the app under Robolectric: installs the stand-ins of stubs/, sends the start
 * intent to the activity that the manifest names for it, follows each activity that is started and
 * prints each screen (activity and visible texts) until the app waits for the user or ends. With
 * [accept] it answers as a user would: accepts the licence and picks the first folder offered.
 */
class StartRunner(private val app: Application, private val accept: Boolean) {

    /** The screens printed and the intents started, in order. */
    val screens = ArrayList<String>()
    /**
     * Every intent that resolved and was launched, the first included.
     */
    val started = ArrayList<Intent>()
    /**
     * The activity built last; null until start has built one.
     */
    var current: Activity? = null

    /** Starts the app from its launcher, or with a VIEW intent of [uri]. */
    fun start(uri: Uri? = null) {
        // Installed before any activity is built, so the billing service answers from the first
        // screen on.
        StandIns.install(app)
        // A new process: the view-model factory that AndroidX keeps for the process would still
        // hold the application of an earlier test.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // The VIEW intent is limited to this package; getLaunchIntentForPackage can return null,
        // in which case the loop never runs.
        var intent = if (uri != null) Intent(Intent.ACTION_VIEW, uri).setPackage(app.packageName)
        else app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?: return println("No activity of the manifest answers $intent")
            println("== start ${info.name}${extras(intent)}")
            started += intent
            // The class named in the manifest is loaded by name; asSubclass throws if it is not an
            // Activity.
            val activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), intent).setup().get()
            current = activity
            // follow's result becomes the next intent, and null ends the loop.
            intent = follow(activity)
        }
    }

    /** Prints the screens of [activity] until it starts another one (returned), waits or ends. */
    private fun follow(activity: Activity): Intent? {
        var last = ""
        // Counts polls without a new screen; 20 of them, each with settle's 5 × 20 ms sleeps,
        // means about 2 s of no change before giving up.
        var still = 0
        while (still < 20) {
            // A started activity is checked before finishing, so one that starts the next screen
            // and then finishes still hands over.
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (activity.isFinishing) return null.also { println("== ${activity.javaClass.name} finished") }
            val screen = screen(activity)
            if (screen != last) {
                println(screen)
                screens += screen
                last = screen
                still = 0
            } else if (!(accept && answer(activity))) {
                still++
            }
            // Settles after every poll, whether or not the screen changed.
            settle()
        }
        println("== waiting for the user")
        return null
    }

    /** Accepts the licence, or picks the first folder of a list dialog. */
    private fun answer(activity: Activity): Boolean {
        // List dialogs come first: the first ListView with at least one item gets item 0 clicked,
        // and the return leaves answer from inside the inline forEach.
        dialogs(activity).forEach { d ->
            views(d.window!!.decorView).filterIsInstance<ListView>().firstOrNull { (it.adapter?.count ?: 0) > 0 }?.let {
                return it.performItemClick(it, 0, it.adapter.getItemId(0))
            }
        }
        // With no list to pick from, the licence button is clicked if it is shown; otherwise the
        // result is false.
        return clickButton(activity, "license_accept")
    }

    /** Clicks the shown button whose text is the app's string [name]. */
    fun clickButton(activity: Activity, name: String): Boolean {
        // An unknown name gives resource id 0, for which getString throws.
        val text = app.getString(app.resources.getIdentifier(name, "string", app.packageName))
        // Only a shown button with exactly that text is clicked, the first in tree order; false
        // when there is none.
        return views(activity.window.decorView).filterIsInstance<Button>()
            .firstOrNull { it.isShown && it.text == text }?.performClick() ?: false
    }

    /**
     * Five rounds of idling the main looper and sleeping 20 ms, so work finished on other threads
     * can post back and run.
     */
    private fun settle() = repeat(5) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /**
     * Only dialogs still showing and owned by this activity, so another activity's dialog is never
     * read or clicked.
     */
    private fun dialogs(activity: Activity): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity == activity }

    /**
     * Depth first, each parent before its children, so texts come out in layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * A ListView prints its adapter items as "- item", and TextViews that are direct children of a
     * ListView are skipped so rows do not print twice; blank texts are dropped.
     */
    private fun texts(root: View): List<String> = views(root).filter { it.isShown }.flatMap { v ->
        when (v) {
            is ListView -> (0 until (v.adapter?.count ?: 0)).map { "- ${v.adapter.getItem(it)}" }
            is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() && v.parent !is ListView })
            else -> emptyList()
        }
    }

    /**
     * One line naming the activity, then its texts indented, then each dialog's texts marked
     * [dialog].
     */
    private fun screen(activity: Activity) = buildString {
        append("-- ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { append("\n   $it") }
        dialogs(activity).forEach { d -> texts(d.window!!.decorView).forEach { append("\n   [dialog] $it") } }
    }

    /**
     * Shows the data Uri, then the extras sorted by key, so the same intent always prints the same
     * way.
     */
    @Suppress("DEPRECATION")
    private fun extras(intent: Intent): String =
        (intent.data?.let { " data=$it" } ?: "") +
            (intent.extras?.let { b -> b.keySet().sorted().joinToString(", ", " extras: ") { "$it=${b.get(it)}" } } ?: "")
}
