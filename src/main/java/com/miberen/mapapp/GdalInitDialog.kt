/*
 * Dialog that runs GDALAppStartInitializer on the IO dispatcher, using a cache directory passed in
 * the arguments. When the work finishes it flips to its second view. On success it shows a message
 * and, after 300 ms, dismisses itself and calls finishInit on an OverlayActivity host. On failure
 * it shows an error icon and the exception text, and it stays open.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.ActivityUtils
import util.Logger
import java.io.File

/**
 * Dialog to show to the user while initializing GDAL libs.
 */
class GdalInitDialog : DialogFragment() {

    /**
     * Read from the "cache_root" argument in onCreate, which runs before onCreateView uses it. It
     * stays null when that argument is missing.
     */
    private var cacheRoot: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            cacheRoot = getString("cache_root")?.run { File(this) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dlg_gdal_init, container, false)

        val viewFlipper = view.findViewById<ViewFlipper>(R.id.view_flipper)
        val imgResult = view.findViewById<ImageView>(R.id.iv_result)
        val textResult = view.findViewById<TextView>(R.id.tv_result)

        val ctx = context
        // Initialization starts only with a context and an existing cache directory. Otherwise no
        // coroutine runs and the flipper keeps showing its first child.
        if (ctx != null && cacheRoot != null && cacheRoot?.exists() == true) {
            val cRoot = cacheRoot!!
            // Written inside the IO block and read on Main only after withContext returns, so the
            // read always sees the outcome.
            var error: Throwable? = null
            // A new scope that is not bound to the fragment, so the work continues even if the
            // dialog goes away.
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    try {
                        val initializer = GDALAppStartInitializer()
                        initializer.initialize(ctx, cRoot)
                    } catch (iex: Exception) {
                        Logger.i(iex)
                        error = iex
                    }
                }
                // context is null once the fragment is detached, and then all view updates are
                // skipped.
                context?.apply {
                    viewFlipper.displayedChild = 1
                    if (error == null) {
                        textResult.setText(R.string.init_success)
                        // The 300 ms delay leaves the success text visible briefly before the
                        // dialog closes.
                        textResult.postDelayed({
                            dismissIfAttached()
                        }, 300L)
                    } else {
                        imgResult.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_init_failed))
                        // Uses the localized message, falling back to the plain message.
                        textResult.text = error?.localizedMessage ?: error?.message
                    }
                }
            }
        }
        return view
    }

    /**
     * Dismisses this dialog and notifies the activity, but only if the activity is still alive.
     */
    private fun dismissIfAttached() {
        activity?.apply {
            // With any other host, or a host that is not alive, the dialog is not dismissed and
            // finishInit is not called.
            if (ActivityUtils.isAlive(this) && this is OverlayActivity) {
                dismiss()
                finishInit()
            }
        }
    }

    companion object {
    }
}
