package com.miberen.mapapp

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.miberen.mapapp.ui.UiFeatures

/**
 * Show the legend (relevant map symbols) as a html page.
 *
 * Expects an asset path to the page to show as an extra named 'local_asset_path',
 * that is a String Array! If multiple names are provided, the first one
 * will be used.
 *
 */
class MapLegendWebviewActivity : AppCompatActivity() {

    private lateinit var webview: WebView
    /**
     * Used when the intent has no 'local_asset_path' array; only the first entry is loaded.
     */
    private var assetPaths: Array<out String> = arrayOf(
        "legend.html",
        "topo50-legend.png",
        "bg_gray_seamless.png",
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_map_legend)

        if (UiFeatures.isEnabled) {
            UiFeatures.applyTo(findViewById(android.R.id.content))
        }

        intent?.also {
            if (it.hasExtra("local_asset_path")) {
                it.getStringArrayExtra("local_asset_path")?.also { arr ->
                    assetPaths = arr
                }
            }
        }

        webview = findViewById(R.id.webview)
        webview.settings.builtInZoomControls = true
        webview.webViewClient = LegendWebViewClient()
        // first() throws NoSuchElementException if the extra supplied an empty array.
        webview.loadUrl("file:///android_asset/${assetPaths.first()}")
    }

    companion object
}
