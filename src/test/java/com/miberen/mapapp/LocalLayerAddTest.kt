/*
 * Runs both ways of adding a local layer, from the user's action to the saved row. The folder test
 * fills a folder on external storage, answers the picker with it, waits for the scan to fill the
 * fields, then previews and saves. The Mapsforge test sends the download-complete broadcast and
 * follows the activity it starts. It saves, then reloads the layer through a fresh LayerKeys to
 * render a tile.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miberen.mapapp.mapsforge.MapsforgeTileCacheInfo
import com.miberen.mapapp.util.FileBrowseActivity
import layers.LayerKeys
import layers.OverlayDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File

/**
 * Adding local layers: a tile folder through AddLocalCacheLayerFragmentActivity, a Mapsforge file
 * through AddLocalRenderedMapActivity, opened by the download-complete broadcast.
 */
@RunWith(RobolectricTestRunner::class)
class LocalLayerAddTest {

    @Test
    fun aPickedTileFolderIsScannedPreviewedAndSaved() {
        val dir = File(Environment.getExternalStorageDirectory(), "topo")
        // Empty files are enough here, because the scan fills the fields from folder and file
        // names.
        listOf("5/9/11.png", "7/36/44.png", "07/x", "123/1/1.png").forEach { File(dir, it).apply { parentFile!!.mkdirs() }.writeText("") }
        val activity = Robolectric.buildActivity(AddLocalCacheLayerFragmentActivity::class.java).setup().get()
        val text = { id: Int -> activity.findViewById<EditText>(id).text.toString() }

        activity.findViewById<Button>(R.id.btBrowse).performClick()
        val browse = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FileBrowseActivity::class.java.name, browse.intent.component!!.className)
        assertEquals("de.miberen.tilemapview.util.PICK_FOLDER", browse.intent.action)
        // Answers the picker the way the browser does, with the folder as a file URI in the result
        // data.
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(dir)))
        val until = System.currentTimeMillis() + 10_000
        // The fields fill in some time after the result, so the main looper advances in 50 ms
        // steps until max zoom has text or ten seconds pass.
        while (text(R.id.etMaxZoom).isEmpty() && System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

        // zoom folders 5, 7 and 07; "123" is no zoom folder; the first tile is 5/9/11
        assertEquals(listOf(dir.path, "topo", "5", "7"), listOf(R.id.etPath, R.id.etName, R.id.etMinZoom, R.id.etMaxZoom).map(text))
        val btTest = activity.findViewById<Button>(R.id.btTest)
        // Once a folder with tiles is scanned the test button is enabled, and clicking it makes
        // the preview map root visible.
        assertTrue(btTest.isEnabled)
        btTest.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mapViewRoot).visibility)

        // a folder without tiles picked afterwards leaves the scanned one in place
        val empty = File(Environment.getExternalStorageDirectory(), "empty").apply { mkdirs() }
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(empty)))
        // Idles two seconds in 40 steps of 50 ms, so any work on the empty folder ends before
        // saving.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
        // Item 1 finishes the activity, and the newest layers row still holds the first folder's
        // path.
        activity.onOptionsItemSelected(RoboMenuItem(1))
        assertTrue(activity.isFinishing)
        LayerKeys.getInstance(activity).readableDatabase.rawQuery("SELECT path FROM layers ORDER BY _id DESC LIMIT 1", null).use {
            it.moveToFirst()
            assertEquals(dir.path, it.getString(0))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDownloadCompleteBroadcastOpensTheAddScreenThatShowsTheMapFile() {
        val app = RuntimeEnvironment.getApplication()
        val map = File(app.filesDir, "lake.map").also { TestMaps.writeLake(it) }
        // sendBroadcastSync delivers on this thread, so the next activity has already been started
        // when the call returns.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
            Intent("ADOWNLOAD_COMPLETE").putExtra("contentTypeId", "mapsforge").putExtra("uriString", Uri.fromFile(map).toString())
        )
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AddLocalRenderedMapActivity::class.java.name, started.component!!.className)
        // The intent names the layer class and carries the file's absolute path, which the add
        // screen reads below.
        assertEquals(MapsforgeTileCacheInfo::class.java.name, started.getStringExtra("tc_classname"))
        assertEquals(map.absolutePath, started.getStringExtra("fpath"))

        val activity = Robolectric.buildActivity(AddLocalRenderedMapActivity::class.java, started).setup().get()
        // From the file header, the text gives the type, north and south, then west and east to
        // four decimals, and then the map's subtitle.
        assertEquals("Mapsforge\nN 45.1000, S 45.0000\nW -75.1000, E -75.0000\nTest lake", activity.findViewById<TextView>(R.id.tv_map_info).text.toString())
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.render_config).getChildAt(0) is RadioGroup)
        activity.findViewById<Button>(R.id.bt_save).performClick()
        assertTrue(activity.isFinishing)

        // after a restart, a new LayerKeys loads the saved layer, which renders the lake's tile
        LayerKeys::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val keys = LayerKeys.getInstance(app)
        val saved = keys.loadLayer(app, OverlayDao.LayerId(keys.listLayers(false, false).last().id)) as MapsforgeTileCacheInfo
        val png = File(app.filesDir, "t.png")
        // isDownloaded renders tile (4776, 5890) at zoom 14 into the PNG. It must report success
        // and leave a non-empty file.
        assertTrue(saved.getRenderer(app)!!.isDownloaded(4776, 5890, 14, png) && png.length() > 0)
    }
}
