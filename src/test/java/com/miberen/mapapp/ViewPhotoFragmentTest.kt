/*
 * Adds ViewPhotoFragment, with a photo_uri argument, to a bare FragmentActivity host that
 * implements its Callback. One run then checks the image shown, the thumbnail file written for
 * that Uri, the tap forwarded to the host, and the result of picking another photo. The order
 * matters: the thumbnail is read only after tv_info reports that it was rendered. The pick result
 * is delivered last, so getPhotoUri then returns the new Uri.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import util.PhotoUtils
import java.io.File

/**
 * The photo panel: the photo, its thumbnail file, a tap to the host and a picked photo.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewPhotoFragmentTest {

    /**
     * Keeps only the Uri that the fragment passes to showPhoto; the view and the thumbnail file
     * are ignored.
     */
    class Host : FragmentActivity(), ViewPhotoFragment.Callback {
        var shown: Uri? = null

        override fun showPhoto(imageView: ImageView, uri: Uri?, thumb: File?) {
            shown = uri
        }
    }

    @Test
    fun showsThePhotoCachesAThumbnailWithItsRotationReportsATapAndTakesAPickedPhoto() {
        // Picasso is started before the host and fragment exist, so the fragment's first load goes
        // through it.
        TestPhotos.startPicasso()
        val host = Robolectric.buildActivity(Host::class.java).setup().visible().get()
        val uri = Uri.fromFile(TestPhotos.writeJpeg(File(host.filesDir, "p.jpg")))
        val fragment = ViewPhotoFragment().apply { arguments = Bundle().apply { putString("photo_uri", uri.toString()) } }
        // commitNow creates the view at once, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // The thumbnail path comes from the prefix and the Uri; the !! fails the test if
        // PhotoUtils returns null.
        val thumb = PhotoUtils.getThumbFile(host, "wp_details_thumb_", uri)!!
        val info = fragment.requireView().findViewById<TextView>(R.id.tv_info)
        // tv_info starting with "Thumb rendered" is the signal that the file has been written.
        TestPhotos.await { info.text.startsWith("Thumb rendered") }
        val iv = fragment.requireView().findViewById<ImageView>(R.id.iv_photo)
        assertNotNull(iv.drawable)

        // The thumbnail is the view as drawn: the portrait photo in its middle, red on top.
        val bmp = thumb.inputStream().use { BitmapFactory.decodeStream(it) }
        // The thumbnail has the view's size, not the photo's, so it is a drawing of the view with
        // the photo inside it.
        assertEquals(iv.width, bmp.width)
        assertEquals(iv.height, bmp.height)
        // Sampling at a tenth and at nine tenths of the height shows that the thumbnail keeps the
        // EXIF rotation: red on top, blue at the bottom.
        assertTrue(TestPhotos.isRed(bmp.getPixel(bmp.width / 2, bmp.height / 10)))
        assertTrue(TestPhotos.isBlue(bmp.getPixel(bmp.width / 2, bmp.height * 9 / 10)))

        // A tap on the image reaches the host's showPhoto with the fragment's current Uri.
        iv.performClick()
        assertEquals(uri, host.shown)

        // Another photo is picked: its uri comes back as the result's data.
        fragment.requireView().findViewById<View>(R.id.bt_select_photo).performClick()
        // Robolectric records the request instead of opening a picker; the recorded intent is
        // reused to route the result back.
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val other = Uri.fromFile(TestPhotos.writeJpeg(File(host.filesDir, "q.jpg")))
        // receiveResult delivers RESULT_OK through the host to the fragment, with the picked
        // file's Uri as the data.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(other))
        assertEquals(other, fragment.getPhotoUri())
    }
}
