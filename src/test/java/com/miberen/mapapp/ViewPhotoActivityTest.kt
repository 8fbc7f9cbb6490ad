/*
 * Launches ViewPhotoActivity on a JPEG that TestPhotos writes, passing the photo's file Uri and a
 * title as extras, and checks what it shows and does. Each test calls launch() first, which starts
 * Picasso through TestPhotos before the activity is built, so the photo is loaded through it. The
 * first test waits for the image, lets the main looper run, compares the bitmap's proportions with
 * the view's, and samples pixels of a drawn snapshot. The second test clicks menu items 2 and 3,
 * then inspects the share intent and the EXIF dialog's message.
 */
package com.miberen.mapapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import dialogs.ExifDataDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The full-screen photo viewer on a JPEG the test writes: EXIF rotation, fit, share and EXIF data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewPhotoActivityTest {

    /**
     * Written when the test instance is constructed, so the file exists before launch() builds the
     * activity; the share test expects this same Uri back in EXTRA_STREAM.
     */
    private val uri = Uri.fromFile(TestPhotos.writeJpeg(File(RuntimeEnvironment.getApplication().filesDir, "p.jpg")))

    /**
     * setup() runs create, start and resume, and visible() attaches the window, so the views are
     * laid out and have real sizes before any test reads them.
     */
    private fun launch(): ViewPhotoActivity {
        TestPhotos.startPicasso()
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewPhotoActivity::class.java)
            .putExtra("photo_uri", uri.toString()).putExtra("title", "Lake")
        return Robolectric.buildActivity(ViewPhotoActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun showsThePhotoTurnedByItsExifOrientationAndFitted() {
        val activity = launch()
        val iv = activity.findViewById<ImageView>(R.id.iv_photo)
        // The drawable arrives through Picasso rather than during setup, so the test waits until
        // TestPhotos.await sees it set.
        TestPhotos.await { iv.drawable != null }
        // Advancing the main looper 400 ms lets anything still changing the view finish, so alpha
        // is checked at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(1f, iv.alpha)
        assertEquals("Lake", activity.supportActionBar?.title)

        // Fitted: the 1:2 photo fills the view's height or width and stays within both.
        val photo = (iv.drawable as BitmapDrawable).bitmap
        // After the turn the bitmap is twice as tall as it is wide, within 2 px: a width of 300
        // needs a height between 598 and 602.
        assertEquals(photo.width * 2f, photo.height.toFloat(), 2f)
        // Fitted means one side matches the view exactly and neither side is larger, which the
        // next assertion checks.
        assertTrue(photo.width == iv.width || photo.height == iv.height)
        assertTrue(photo.width <= iv.width && photo.height <= iv.height)

        // On screen: red on top, blue below, as the photo was turned 90 degrees clockwise.
        val root = iv.parent as View
        // The snapshot is of the parent rather than the ImageView alone, so the sampled pixels
        // include where the photo sits inside it.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // The middle column is sampled at a third and at three quarters of the height, well inside
        // the top and bottom halves of the photo.
        assertTrue(TestPhotos.isRed(shot.getPixel(root.width / 2, root.height / 3)))
        assertTrue(TestPhotos.isBlue(shot.getPixel(root.width / 2, root.height * 3 / 4)))
    }

    @Test
    fun sharesThePhotoAndShowsItsExifData() {
        val activity = launch()
        // Robolectric records the intent instead of launching it, so nextStartedActivity returns
        // what item 2 sent.
        shadowOf(activity).clickMenuItem(2)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/jpeg", sent.type)
        // The one-argument getParcelableExtra is deprecated on newer APIs but still reads the Uri
        // here.
        @Suppress("DEPRECATION")
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM))

        // Item 3 has to be visible for this photo, whose EXIF data the dialog later shows.
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(3).isVisible)
        shadowOf(activity).clickMenuItem(3)
        // Idling runs the fragment transaction, so the dialog exists under the tag "dialog" before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog") as ExifDataDialog
        val msg = dialog.requireDialog().findViewById<TextView>(android.R.id.message).text.toString()
        // The message text is passed as the failure text, so a mismatch prints what the dialog
        // actually showed.
        assertTrue(msg, msg.contains("Make: TestCam") && msg.contains("Orientation: 6"))
    }
}
