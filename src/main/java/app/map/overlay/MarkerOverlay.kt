/*
 * Extends the location marker overlay with a label that adds the distance from the last device
 * location to the placed marker. The location is copied on update, so later changes to the
 * caller's Location object don't change the reading.
 */
package app.map.overlay

import android.content.Context
import android.location.Location
import layers.MapLocationMarkerOverlay
import kotlin.math.roundToInt

/**
 * The marker that a long press places, labelled with its distance from the device's location once
 * that is known.
 * Its description and hint are kept by the caller's texts, not drawn.
 */
class MarkerOverlay(ctx: Context, color: Int, size: Float, textSize: Float, private val label: String, description: String, hint: String) :
    MapLocationMarkerOverlay(ctx, color, size, textSize, label) {

    private var location: Location? = null

    fun setTextSize(size: Float) {
        textLabel.setTextSize(size)
    }

    fun updateLocation(l: Location) {
        location = Location(l)
    }

    override fun labelText(): String {
        val m = marker ?: return label
        val l = location ?: return label
        val d = FloatArray(1)
        Location.distanceBetween(l.latitude, l.longitude, m.lat, m.lon, d)
        // Under 1000 m shows whole metres, e.g. 742 m; from 1000 m one decimal of km, so 1534 m
        // gives 1.5 km.
        val dist = if (d[0] < 1000) "${d[0].roundToInt()} m" else String.format(java.util.Locale.ROOT, "%.1f km", d[0] / 1000)
        return "$label · $dist"
    }
}
