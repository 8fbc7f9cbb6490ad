/*
 * Draws a small arrow and a coordinate label at a centre point. With a Track set, the centre is
 * the mean latitude and mean longitude of its items' positions; with none set, it is the map's
 * centre. The point is projected to canvas pixels, the triangle's tip drawn on it and the label
 * above.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.miberen.mapapp.LayerSelection
import com.miberen.mapapp.MapView
import com.miberen.mapapp.ui.TextLabel
import common.CommonDimenRes
import geo.BoundingBox
import geo.GeoPoint
import geo.ScreenPointF
import mapobjects.Track
import java.util.Locale

/**
 * Points at a centre with an arrow and writes its coordinates: the centre of its items' positions,
 * or the map's centre without items.
 */
class CenterOverlay(ctx: Context) : LocationSource() {

    private val size = 10 * ctx.resources.displayMetrics.density
    private val arrow = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val label = TextLabel(ctx, null, ctx.resources.getDimension(CommonDimenRes.label_text_size), Color.BLACK, 0xCCFFFFFF.toInt())
    private val path = Path()
    private val bounds = BoundingBox()
    private val center = GeoPoint()
    private val pt = ScreenPointF()
    private var items: Track? = null

    fun setObjectCollection(items: Track) {
        this.items = items
    }

    override fun draw(c: Canvas, mapView: LayerSelection, drawTarget: DrawTarget, matrix: Matrix?) {
        val positions = items?.mapNotNull { it.getPosition() }.orEmpty()
        // A set track with no positioned items draws nothing, rather than falling back to the
        // map's centre.
        if (positions.isEmpty() && items != null) return
        if (positions.isEmpty()) {
            if (mapView is MapView) mapView.getCenter(center) else center.copyFrom(mapView.getMapBounds(bounds).center)
        } else {
            // Plain arithmetic mean: items at (10, 20) and (12, 24) give a centre of (11, 22).
            center.setLatLon(positions.sumOf { it.lat } / positions.size, positions.sumOf { it.lon } / positions.size)
        }
        if (drawTarget == DrawTarget.VIEW && mapView is MapView) mapView.geoToScreen(center.lat, center.lon, pt, false)
        else mapView.project(center, pt)
        path.rewind()
        // The triangle's tip sits on the point, its base size pixels higher and size wide.
        path.moveTo(pt.x, pt.y)
        path.lineTo(pt.x - size / 2, pt.y - size)
        path.lineTo(pt.x + size / 2, pt.y - size)
        path.close()
        c.drawPath(path, arrow)
        // Locale.ROOT keeps the decimal point a dot whatever the device language.
        label.text = String.format(Locale.ROOT, "%.5f, %.5f", center.lat, center.lon)
        label.draw(c, pt.x, pt.y - size * 2.5f)
    }
}
