package com.miberen.mapapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Callback as ImageLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.ExceptionMessages
import util.Logger
import util.PhotoUtils
import java.io.File
import java.io.FileOutputStream

/**
 * Shows one photo with a button to pick another, and caches a rendered thumbnail, with the EXIF
 * rotation already applied, for later loads.
 */
class ViewPhotoFragment : Fragment() {

    interface Callback {

        /**
         * Called when the photo in [imageView] was clicked.
         */
        fun showPhoto(imageView: ImageView, uri: Uri?, thumb: File?)
    }

    private lateinit var viewSwitcher: ViewSwitcher

    private lateinit var imageView: ImageView
    private var infoText: TextView? = null

    private var photoUri: Uri? = null

    private var exif: ExifInterface? = null

    private var thumbFile: File? = null

    /**
     * Cleared for good once a scale type is set, so every later load comes from the uri and not
     * from a thumbnail rendered at the old scale type.
     */
    private var useCachedThumb = true

    fun getPhotoUri(): Uri? = photoUri

    /**
     * Set a scale type on the image view.
     */
    fun setImageScaleType(scaleType: ImageView.ScaleType) {
        // The cached thumbnail was rendered at the previous scale type, so it is skipped and the
        // photo is loaded and rendered again.
        useCachedThumb = false
        imageView.scaleType = scaleType
        photoUri?.apply {
            loadPhoto(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 45345 must match the request code passed to pickPhoto in onCreateView.
        if (resultCode == Activity.RESULT_OK && requestCode == 45345) {
            // The picked photo comes back as a uri.
            data?.data?.let { loadPhoto(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_view_photo, container, false)

        viewSwitcher = view.findViewById(R.id.view_switcher)

        imageView = view.findViewById(R.id.iv_photo)
        infoText = view.findViewById(R.id.tv_info)
        imageView.setOnClickListener {
            (activity as? Callback)?.showPhoto(imageView, photoUri, thumbFile)
        }

        val btnSelectPhoto = view.findViewById<ImageButton>(R.id.bt_select_photo)
        btnSelectPhoto.setOnClickListener {
            PhotoUtils.pickPhoto(this, 45345)
        }

        arguments?.apply {
            // Rounded corners only when the flag is present and true; clipToOutline clips the
            // image to the background's outline.
            if (containsKey("rounded_corners") && getBoolean("rounded_corners", false)) {
                imageView.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_rounded_photo)
                imageView.clipToOutline = true
            }

            // A uri that fails to parse or load is logged instead of failing view creation.
            if (containsKey("photo_uri")) {
                val uriString = getString("photo_uri")
                try {
                    val uri = Uri.parse(uriString)
                    loadPhoto(uri)
                } catch (iex: Exception) {
                    Logger.i(iex)
                    infoText?.text = iex.message
                }
            }
        }

        return view
    }

    /**
     * Loads the photo from the given [uri].
     */
    fun loadPhoto(uri: Uri) {
        imageView.visibility = View.VISIBLE

        try {
            val context = requireContext()

            // If no thumb file can be derived for the uri, nothing is loaded and photoUri keeps
            // its old value.
            val thumbFile = PhotoUtils.getThumbFile(context, "wp_details_thumb_", uri)
            if (thumbFile != null) {
                // Picasso turns the photo by its EXIF orientation, so the cached thumbnail, drawn
                // from the view, has the rotation in it as well.
                if (useCachedThumb && thumbFile.exists()) {
                    Picasso.get().load(thumbFile).into(imageView)
                    this.thumbFile = thumbFile
                    infoText?.text = thumbFile.absolutePath
                } else {
                    // No fade-in: the thumbnail is drawn from the view right after the load.
                    Picasso.get().load(uri).fit().centerInside().noFade()
                        .into(imageView, object : ImageLoadCallback {
                            override fun onSuccess() {
                                // The load can finish after the fragment was detached; there is no
                                // context then and nothing is done.
                                val ctx = this@ViewPhotoFragment.context ?: return

                                PhotoUtils.getLocalFile(ctx, uri)?.apply {
                                    // EXIF is read only when the uri resolves to a local file.
                                    exif = ExifInterface(absolutePath)
                                }

                                // Posted so the thumbnail is drawn after the view has taken the
                                // new image.
                                imageView.post { renderThumbnail(thumbFile) }
                            }

                            override fun onError(e: Exception) {
                                val ctx = this@ViewPhotoFragment.context ?: return
                                Toast.makeText(ctx, ExceptionMessages.message(e), Toast.LENGTH_SHORT).show()
                            }
                        })
                }

                photoUri = uri
            }
        } catch (iex: Exception) {
            Logger.i(iex)
        }
    }

    /**
     * Renders the view into a bitmap and saves it to the given [thumbFile].
     */
    private fun renderThumbnail(thumbFile: File) {
        // The bitmap has the view's current size. The view is drawn on the main thread; only the
        // file is written on the IO thread.
        CoroutineScope(Dispatchers.Main).launch {
            val bitmap = Bitmap.createBitmap(imageView.width, imageView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            imageView.draw(canvas)

            withContext(Dispatchers.IO) {
                FileOutputStream(thumbFile).use { os ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 79, os)
                }
                bitmap.recycle()

                // Set only after the file is written, so the click callback gets a thumbnail that
                // exists.
                this@ViewPhotoFragment.thumbFile = thumbFile
            }
            infoText?.text = "Thumb rendered: ${thumbFile.absolutePath}"
        }
    }
}
