/*
 * Shows a bundled HTML asset in a WebView. The asset name is read from the fragment arguments.
 * When the chk_loc argument is true, a localized variant of the name is tried, and the plain name
 * is kept if that variant is not among the assets.
 */
package com.miberen.mapapp

import util.AssetUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

class HtmlAssetFragment : Fragment() {

    private lateinit var webView: WebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val ret = inflater.inflate(R.layout.iab_wv_text_body, container, false)
        webView = ret.findViewById(R.id.wv)

        arguments?.let { b ->
            if (b.containsKey(EXTRA_ASSET_NAME)) {
                // containsKey only proves the key exists; a null value stored under it would make
                // the assertion throw.
                var assetName: String = b.getString(EXTRA_ASSET_NAME)!!

                val chkLoc = b.getBoolean("chk_loc", false)
                if (chkLoc) {
                    context?.assets?.let { assetManager ->
                        assetName.split(".").let { parts ->
                            if (parts.size == 2) {
                                val localizedAssetName = AssetUtils.localizedName(parts[0], ".${parts[1]}")
                                if (AssetUtils.exists(assetManager, localizedAssetName)) assetName = localizedAssetName
                            }
                        }
                    }
                }

                // If there are no arguments or no asset key, nothing is loaded and the WebView
                // stays empty.
                webView.loadUrl("file:///android_asset/$assetName")
            }
        }

        return ret
    }

    companion object {
        const val EXTRA_ASSET_NAME = "asset.html"
    }
}
