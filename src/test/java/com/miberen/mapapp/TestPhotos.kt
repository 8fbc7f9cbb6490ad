/*
 * Gives photo tests a JPEG of known colours, a Picasso set-up and a wait. isRed and isBlue check
 * pixels of that JPEG once it is shown turned by its EXIF orientation.
 */
package com.miberen.mapapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Photos for the photo tests, and a wait for Picasso, which loads on its own threads. */
object TestPhotos {

    /**
     * Writes a 200x100 JPEG, left half red and right half blue, with EXIF orientation 6 (turn 90
     * degrees clockwise: shown 100x200, red on top) and the make "TestCam".
     */
    fun writeJpeg(f: File): File {
        val bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.BLUE)
        // Blue fills the whole bitmap first, then red covers x 0-100, the left half.
        canvas.drawRect(0f, 0f, 100f, 100f, Paint().apply { color = Color.RED })
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The EXIF tags are added after compress, by rewriting the saved file in place.
        ExifInterface(f.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, "6")
            setAttribute(ExifInterface.TAG_MAKE, "TestCam")
            saveAttributes()
        }
        return f
    }

    /** Creates Picasso's provider, which hands Picasso the context, as the app's start does. */
    fun startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Loose thresholds leave room for JPEG's colour loss.
     */
    fun isRed(c: Int) = Color.red(c) > 180 && Color.blue(c) < 80

    fun isBlue(c: Int) = Color.blue(c) > 180 && Color.red(c) < 80

    /**
     * Runs the main looper until [done] holds, for at most about ten seconds. The clock moves on as
     * well: Picasso's dispatcher hands results on in delayed batches.
     */
    fun await(done: () -> Boolean) {
        repeat(400) {
            // Each round moves the looper clock on 50 ms and runs what is due, then sleeps 25 ms
            // of real time for Picasso's threads; 400 rounds make the ten seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }
}
