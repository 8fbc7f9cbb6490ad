package com.miberen.mapapp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Locale

/**
 * Base class for the Google tile cache sources.
 *
 * @param localCacheName the local cache name for offline map
 * @param imgFileExt the image file extension for the tiles.
 * @param maxZoomLevel the max zoom level
 * @param atlId the internal ID.
 */
internal abstract class AtlGoogleTileCacheInfo(
    labelRes: Int,
    localCacheName: String,
    imgFileExt: String,
    maxZoomLevel: Int,
    atlId: String,
    private val cacheKey: String?,
    private val addLanguage: Boolean
) : AtlTileCacheInfo(
    labelRes,
    localCacheName,
    imgFileExt,
    maxZoomLevel,
    false,
    atlId
) {

    /**
     * Read once per instance, so a later change of the default locale does not change the URLs
     * this instance builds.
     */
    private val language = Locale.getDefault().language
    override fun isLoaded() = true

    override fun getUuid() = cacheKey

    /**
     * Returns null when there is no URL prefix. The prefix has to end in a separator, because "x="
     * is appended directly. Example: tx=3, ty=5, zoom 4 with addLanguage and a German locale gives
     * prefix + "x=3&y=5&z=4&hl=de".
     */
    override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String? {
        val tileUrlBase = urlProvider.getBaseUrl() ?: return null
        val sb = StringBuilder(tileUrlBase)
        sb.append("x=").append(tx).append("&y=").append(ty).append("&z=").append(zoomLevel)
        if (addLanguage) {
            sb.append("&hl=").append(language)
        }
        return sb.toString()
    }

    override fun createAttributionView(
        ctx: Context,
        container: ViewGroup?,
        inflater: LayoutInflater
    ): View {
        return ViewFactory().createView(ctx, container, inflater)
    }

    /**
     * Google Roads
     */
    class GRoadTC : AtlGoogleTileCacheInfo(
        AppRes.StringRes.label_google_roads,
        "groad",
        ".png",
        17,
        "grd",
        "705a0177-df9c-444a-b842-ad8fe5d67daa",
        true
    )

    /**
     * Google Satellite
     */
    class GSatTC : AtlGoogleTileCacheInfo(
        AppRes.StringRes.label_google_satellite,
        "gsat",
        ".jpeg",
        19,
        "gst",
        "15f73a31-979b-48c5-b632-97afb94c182b",
        false
    )

    /**
     * Google Terrain
     */
    class GTerrTC : AtlGoogleTileCacheInfo(
        AppRes.StringRes.label_google_terrain,
        "gterrain",
        ".jpg",
        15,
        "gtr",
        "757ab9de-1c84-4e52-b988-adadeb26a85d",
        true
    )

    /**
     * Factory for getting UI elements for attribution
     */
    class ViewFactory {
        fun createView(ctx: Context, container: ViewGroup?, inflater: LayoutInflater): View {
            // attachToRoot is false, so the caller adds the returned view to the container.
            return inflater.inflate(R.layout.c_attr_google_copyright, container, false)
        }
    }
}
