/*
 * Drives the folder picker in Robolectric. It makes a maps/tiles folder under external storage and
 * starts the activity with the pick-folder action and a hint. It then walks the list by clicking
 * rows found by their adapter item, presses select, and reads the result the activity set.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.miberen.mapapp.util.FileBrowseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The folder picker: walking the folders and picking one.
 */
@RunWith(RobolectricTestRunner::class)
class FileBrowseActivityTest {

    @Test
    fun walkingTheFoldersAndSelectingOneReturnsItsUri() {
        val tiles = File(Environment.getExternalStorageDirectory(), "maps/tiles").apply { mkdirs() }
        val intent = Intent(FileBrowseActivity.ACTION_PICK_FOLDER).putExtra(FileBrowseActivity.EXTRA_HINT, "Pick tiles")
        val activity = Robolectric.buildActivity(FileBrowseActivity::class.java, intent).setup().get()
        assertEquals("Pick tiles", activity.findViewById<TextView>(R.id.fb_hint).text.toString())
        val list = activity.findViewById<ListView>(R.id.fb_list)
        // The clicks go maps, tiles, .., then tiles again, so the parent entry must step back to
        // maps before tiles can be entered a second time. A name missing from the list makes first
        // throw.
        for (name in listOf("maps", "tiles", "..", "tiles")) {
            list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == name }, 0)
        }
        assertEquals(tiles.path, activity.findViewById<TextView>(R.id.fb_path).text.toString())

        // The result carries the folder as the intent's data URI, whose path must equal the
        // folder's path.
        activity.findViewById<Button>(R.id.fb_select).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(tiles.path, shadowOf(activity).resultIntent.data!!.path)
    }
}
