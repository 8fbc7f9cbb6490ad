package com.miberen.mapapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import data.AppSettings
import data.DownloadManager
import data.RouteRepository
import geo.BoundingBox
import geo.GeoPoint
import geocoding.GeocoderClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.miberen.mapapp.AppLogs
import util.HttpClient

/**
 * Starts or restarts tile downloads passed in by intent and keeps the layer of the last loaded download.
 */
class MapDownloadViewModel : ViewModel() {

    private val httpClient = HttpClient()

    private var downloadInfo: DownloadManager.DownloadInfo? = null

    var tiledLayer: TiledMapLayer? = null
        private set

    /**
     * Reads a download to start or to restart from the intent and passes the loaded info to the callback,
     * as first argument for a new download, as second one for a restarted download.
     */
    fun startFromIntent(act: Activity, intent: Intent, callback : (DownloadManager.DownloadInfo?, DownloadManager.DownloadInfo?) -> Unit) {
        // If both extras are present, the start extra wins and the restart id is ignored.
        downloadInfo = intent.getParcelableExtra("toStart_blDlInfo")
        // -1 means no restart was requested.
        val toRestartDownloadId = intent.getLongExtra("toRestart_blDlInfoId", -1L)
        val receivedDownloadInfo = downloadInfo
        val applicationContext = act.applicationContext

        when {
            receivedDownloadInfo != null -> {
                // Removed so a second call with the same intent does not create a second download
                // entry.
                intent.removeExtra("toStart_blDlInfo")
                // Lookups run on IO; the callback always runs on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        val id = createDownloadEntry(applicationContext, receivedDownloadInfo)
                        findDownloadInfo(applicationContext, id)
                    }.also {
                        callback(it, null)
                    }
                }
            }
            toRestartDownloadId != -1L -> {
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        findDownloadInfo(applicationContext, toRestartDownloadId)
                    }.also {
                        callback(null, it)
                    }
                }
            }
            else -> {
                // Nothing to load, so the callback runs at once with both arguments null.
                callback(null, null)
            }
        }
    }

    /**
     * Loads the download info with the given id and remembers its layer.
     */
    private fun findDownloadInfo(context: Context, id: Long): DownloadManager.DownloadInfo? {
        val dlMgr = DownloadManager.get(context)
        val info = dlMgr.getInfo(id)
        // On a null result, tiledLayer keeps its previous value.
        if (info != null) {
            tiledLayer = dlMgr.createLayer(context, info)
        }
        return info
    }

    /**
     * Reverse geo-codes the given point and picks a location name from the address.

     * @param context [Context]
     * @param point [GeoPoint]
     * @return the location name or null
     */
    private fun reverseGeocodeAddress(context: Context, point: GeoPoint): String? {
        try {
            // Any failure, including a response without an "address" object, is logged and yields
            // null.
            val url = GeocoderClient(context).reverseGeocode(point.latitude, point.longitude)
            val response = httpClient.execute(url)

            // A null body falls through to a null result.
            response.body()?.also { jsonStr ->
                return  JSONObject(jsonStr).getJSONObject("address")
                    .let { addressObj ->
                        GeocoderClient.pickLocationName(
                            addressObj,
                            "county",
                            "state",
                            "country",
                            "continent")
                    }
            }
        } catch (e: Exception) {
            AppLogs.logException(e)
        }
        return null
    }

    /**
     * Get a name for the given bounding box's center point. Reverse geo-coding first,
     * the geocoder from [GeocoderFactory] as fallback.
     */
    private fun resolveLocationName(context: Context, bbox: BoundingBox): String {
        val point = bbox.center()
        val revGeocoded = reverseGeocodeAddress(context, point)
        // Falls back to the geocoder factory's formatting of the point when reverse geocoding
        // gives no name.
        return if (revGeocoded == null) {
            GeocoderFactory.getInstance(context).formatLocation(context, point)
        } else {
            revGeocoded
        }
    }

    /**
     * Creates a download entry for the given info; returns its id or -1 if none could be created.
     */
    private fun createDownloadEntry(context: Context, info: DownloadManager.DownloadInfo): Long {

        val dlMgr = DownloadManager.get(context)
        // A missing type is treated as a bounding box download.
        val downloadType = info.type ?: "bbox"
        val layer = dlMgr.createLayer(context, info) ?: return -1L
        // Set before the bbox and item checks, so tiledLayer changes even when this returns -1.
        tiledLayer = layer

        val bbox = info.boundingBox ?: return -1L

        // Unknown types return -1. Track and route entries also return -1 when the stored item no
        // longer exists. Only bbox entries make a network call for their name.
        return when (downloadType) {
            "bbox" -> dlMgr.createEntry(
                context,
                "bbox",
                resolveLocationName(context, bbox),
                null,
                layer,
                bbox,
                info.zoomMin,
                info.zoomMax,
                info.maxTiles)

            "track" -> {
                val track =
                    AppSettings.get(context).findTrack(info.itemId) ?: return -1L
                dlMgr.createEntry(
                    context,
                    "track",
                    track.name,
                    null,
                    layer,
                    bbox,
                    info.zoomMin,
                    info.zoomMax,
                    info.maxTiles,
                    info.itemId)
            }

            "route" -> {
                val route =
                    RouteRepository.get(context).findRoute(info.itemId) ?: return -1L
                dlMgr.createEntry(
                    context,
                    "route",
                    route.name,
                    null,
                    layer,
                    bbox,
                    info.zoomMin,
                    info.zoomMax,
                    info.maxTiles,
                    info.itemId)
            }
            else -> -1L
        }
    }
}
