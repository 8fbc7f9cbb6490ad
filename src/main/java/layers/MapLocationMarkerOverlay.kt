/*
 * Draws one pin for a stored GeoPoint on every map draw and writes that point into the saved-state
 * bundle under the given key, so the pin returns after recreation. Subclasses change the shown
 * text by overriding labelText, which draw reads each time.
 */
package layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import app.map.overlay.LocationSource
import com.miberen.mapapp.MapView
import com.miberen.mapapp.ui.TextLabel
import geo.GeoPoint
import geo.ScreenPointF

/**
 * A marker that the user placed on the map: a pin in the overlay's colour at its location, with its
 * label beside it. Its state keeps the location.
 */
open class MapLocationMarkerOverlay(ctx: Context, color: Int, private val size: Float, textSize: Float, private val label: String?) :
    LocationSource() {

    private val pin = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    /**
     * White outline whose width scales with the pin, e.g. 4 px for size 20.
     */
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = size / 5
    }
    protected val textLabel = TextLabel(ctx, label, textSize, Color.BLACK, 0xCCFFFFFF.toInt())
    protected val pt = ScreenPointF()
    protected var marker: GeoPoint? = null

    fun setMarkerLocation(p: GeoPoint) {
        // A copy, so later changes to the caller's point do not move the pin.
        marker = GeoPoint(p.lat, p.lon)
    }

    /**
     * The label's text: the marker's label, with what a subclass adds.
     */
    protected open fun labelText(): String? = label

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        // Nothing is drawn until a location has been set.
        val m = marker ?: return
        mapView.geoPointToScreen(m, pt)
        // A stem rises 1.5 × size from the anchor to a head of diameter size; for size 20 the head
        // centre sits 30 px above the point with radius 10.
        c.drawLine(pt.x, pt.y, pt.x, pt.y - size * 1.5f, ring)
        c.drawCircle(pt.x, pt.y - size * 1.5f, size / 2, pin)
        c.drawCircle(pt.x, pt.y - size * 1.5f, size / 2, ring)
        textLabel.text = labelText()
        // The label sits size pixels below the anchor.
        textLabel.draw(c, pt.x, pt.y + size)
    }

    override fun saveState(outState: Bundle, key: String) {
        // Without a marker nothing is stored, so restore finds no value and the overlay stays
        // empty.
        marker?.let { outState.putParcelable(key, it) }
    }

    override fun restoreState(ctx: Context, savedState: Bundle, key: String) {
        @Suppress("DEPRECATION")
        savedState.getParcelable<GeoPoint>(key)?.let { setMarkerLocation(it) }
    }
}
