/*
 * Shows one photo and cross-fades from a thumbnail to the full image. onCreate reads the intent
 * extras: a thumbnail file path is loaded at once into the transition view, which carries the
 * shared-element name. A photo URI is loaded into the pinch-zoom view and, when it maps to a file,
 * read for EXIF data. Menu items open, share or describe the photo, and their visibility follows
 * photoUri and exifInterface. On leaving, the full image is hidden so the thumbnail view takes
 * part in the return transition.
 */
package com.miberen.mapapp

import android.animation.ValueAnimator
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.exifinterface.media.ExifInterface
import com.miberen.mapapp.ui.ScalableImageView
import com.miberen.mapapp.ui.UiFeatures
import com.miberen.mapapp.view.PinchZoomImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import dialogs.ExifDataDialog
import util.Logger
import util.PhotoUtils
import java.io.File

/**
 * Just an activtiy to show a single photo.
 */
class ViewPhotoActivity : AppCompatActivity(), ScalableImageView.OnScaleChangedListener {

    companion object {
        /**
         * Runs on each animation frame; the two alphas always add up to 1, so the full image fades
         * in as the thumbnail fades out. Example: at 0.25 the full image has alpha 0.25 and the
         * thumbnail 0.75.
         */
        private fun applyFadeFrame(activity: ViewPhotoActivity, animation: ValueAnimator) {
            val animValue = animation.animatedValue as Float
            activity.imageView.alpha = animValue
            activity.imageViewTransition.alpha = 1f - animValue
        }
    }

    private lateinit var imageView: PinchZoomImageView
    private lateinit var imageViewTransition: ImageView
    private lateinit var toolbar: Toolbar

    /**
     * Set only from the "photo_uri" extra; the open and share items act on it.
     */
    private var photoUri: Uri? = null
    private var thumbFile: File? = null
    /**
     * Non-null only when the photo URI resolved to a local file; item 3 is shown only then.
     */
    private var exifInterface: ExifInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_photo)

        // When UiFeatures reports edge-to-edge, the content root gets its insets through
        // UiFeatures.applyInsets and the window is made edge-to-edge.
        val edgeToEdge = UiFeatures.isEdgeToEdge()
        if (edgeToEdge) {
            val contentRoot = findViewById<ViewGroup>(android.R.id.content)
            UiFeatures.applyInsets(contentRoot)
            enableEdgeToEdge()
        }

        imageView = findViewById(R.id.iv_photo)
        imageViewTransition = findViewById(R.id.iv_photo_transition)
        // The shared-element transition matches views by this name, and only the thumbnail view
        // carries it.
        ViewCompat.setTransitionName(imageViewTransition, "view:image")

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let { bar ->
            bar.setDisplayShowTitleEnabled(true)
            bar.setHomeButtonEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
        }

        val b = intent.extras
        if (b != null) {
            if (b.containsKey("thumb_fpath")) {
                val fpath = b.getString("thumb_fpath")
                if (fpath != null) {
                    val tmpThumbFile = File(fpath)
                    // A missing file leaves thumbFile null and the transition view empty.
                    if (tmpThumbFile.exists()) {
                        thumbFile = tmpThumbFile
                        Picasso.get().load(tmpThumbFile).into(imageViewTransition)
                    }
                }
            }

            if (b.containsKey("photo_uri")) {
                val photoUri = Uri.parse(b.getString("photo_uri"))

                // EXIF data is read only when the URI resolves to a file; otherwise
                // exifInterface stays null and the EXIF item is hidden.
                photoUri?.let { uri ->
                    PhotoUtils.getFileFromUri(this, uri)?.let { f ->
                        exifInterface = ExifInterface(f.absolutePath)
                    }

                    // The full image loads even when no file and no EXIF data were found.
                    loadFullSizeImage(uri)

                }

                // Stored after loading has started; onPrepareOptionsMenu then shows the open item.
                this@ViewPhotoActivity.photoUri = photoUri
            }

            if (b.containsKey("title")) {
                supportActionBar?.title = b.getString("title")
            }
        }
    }

    private fun loadFullSizeImage(uri: Uri) {
        loadImage(uri)
        Logger.logI("loadFullSizeImage()")
    }

    private fun loadImage(uri: Uri) {
        // Picasso fits the photo into the view and turns it by its EXIF orientation.
        Picasso.get()
            .load(uri)
            .fit()
            .centerInside()
            .into(imageView, object : Callback {
                override fun onSuccess() {
                    // The 300 ms cross-fade starts only after Picasso has placed the full image in
                    // the view.
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.let { a ->
                        a.repeatCount = 0
                        a.interpolator = AccelerateDecelerateInterpolator()
                        a.duration = 300
                        a.addUpdateListener { ani ->
                            applyFadeFrame(this@ViewPhotoActivity, ani)
                        }
                        a.start()
                    }
                }

                override fun onError(e: Exception?) {

                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item ids 1 to 3 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.open_external).setIcon(R.drawable.ic_open_external).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, 2, 0, R.string.share_to).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        menu.add(0, 3, 0, R.string.exif_data).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Item 2 has no check and stays visible; its handler acts only when photoUri is set.
        menu.findItem(1)?.isVisible = photoUri != null
        menu.findItem(3)?.isVisible = exifInterface != null
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation goes through supportFinishAfterTransition so that the return animation
            // runs.
            android.R.id.home -> {
                supportFinishAfterTransition()
                return true
            }
            1 -> {
                photoUri?.let {
                    PhotoUtils.openPhoto(this, it)
                }
                return true
            }

            2 -> {
                // Any exception from sharing is logged, and the item still counts as handled.
                try {
                    photoUri?.let {
                        PhotoUtils.sharePhoto(this, it)
                    }
                } catch (e: Exception) {
                    Logger.logE(e)
                }
                return true
            }

            3 -> {
                val dlg = ExifDataDialog()
                val b = Bundle()
                b.putString("title", "ExifData")
                // The !! relies on item 3 being hidden in onPrepareOptionsMenu while exifInterface
                // is null.
                b.putString("msg", PhotoUtils.getExifDescription(this, exifInterface!!))
                b.putBoolean("bt.neg.visible", false)
                dlg.arguments = b
                DialogHelper.showDialog(supportFragmentManager, dlg)
                return true
            }
        }
        // Other ids return false, marking them as not handled here.
        return false
    }

    override fun supportFinishAfterTransition() {
        // Hiding the full image and restoring the thumbnail to full opacity lets the return
        // transition animate the named view showing the thumbnail.
        imageView.visibility = View.GONE
        imageViewTransition.alpha = 1f

        super.supportFinishAfterTransition()
    }

    override fun onScaleChanged(deltaScale: Float) {

    }
}
