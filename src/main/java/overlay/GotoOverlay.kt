/*
 * Draws one destination on the map: an icon at the target's screen point, a name label below it
 * and, when showLine is set and a device location has arrived, a dashed line from that location to
 * the target. init must run first, since it creates the icon, the label and the line's colour and
 * width. setGoto and updateLocation then supply the target and location that each draw call
 * projects to the screen, and dispose clears both, after which draw returns at once. The shared
 * instance has no context when it is built, so call init before setGoto, or the name has no label
 * to go into.
 */
package overlay

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Location
import androidx.core.content.ContextCompat
import app.map.overlay.LocationSource
import com.miberen.mapapp.ColorIds
import com.miberen.mapapp.MapView
import com.miberen.mapapp.TrackIcons
import com.miberen.mapapp.ui.TextLabel
import common.CommonDimenRes
import geo.GeoPoint
import geo.ScreenPointF
import icons.MarkerIcon
import mapres.MapDimens
import util.LocationUtils

/**
 * The go-to target: its icon and name at its position and, with [showLine], a line to it from the
 * device's location.
 */
class GotoOverlay private constructor(private val icon: MarkerIcon, private var color: Int, private var size: Float, private val showLine: Boolean) :
    LocationSource() {

    constructor(ctx: Context, icon: MarkerIcon, color: Int, size: Float, showLine: Boolean) : this(icon, color, size, showLine) {
        init(ctx)
    }

    private var iconImage: TrackIcons.TrackStartIcon? = null
    private var label: TextLabel? = null
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        pathEffect = android.graphics.DashPathEffect(floatArrayOf(12f, 8f), 0f)
    }
    private val pt = ScreenPointF()
    private val from = ScreenPointF()
    private var target: GeoPoint? = null
    private var location: Location? = null

    /**
     * Loads what the overlay draws with; the [shared] one takes the default colour and size here.
     */
    fun init(ctx: Context) {
        // A second init does nothing: label is the last thing init creates, so its presence means
        // the overlay is already set up.
        if (label != null) return
        // A colour of 0 selects the default colour and size together, as for shared; a caller that
        // passes its own colour keeps its own size.
        if (color == 0) {
            color = ContextCompat.getColor(ctx, ColorIds.track_color_0)
            size = ctx.resources.getDimension(MapDimens.goto_size)
        }
        line.color = color
        // Example: a size of 40 px gives a 10 px line, and the label is drawn 80 px below the
        // target point.
        line.strokeWidth = size / 4
        iconImage = TrackIcons(ctx).load(icon)
        label = TextLabel(ctx, null, ctx.resources.getDimension(CommonDimenRes.label_text_size), Color.BLACK, 0xCCFFFFFF.toInt())
    }

    fun setGoto(point: GeoPoint, name: String) {
        target = GeoPoint(point.lat, point.lon)
        label?.text = name
    }

    fun updateLocation(l: Location) {
        location = Location(l)
    }

    /**
     * Forgets the target and the location.
     */
    fun dispose() {
        target = null
        location = null
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        val t = target ?: return
        mapView.geoPointToScreen(t, pt)
        // The line is skipped while no location has arrived or when showLine is off; the icon and
        // label are still drawn.
        location?.takeIf { showLine }?.let {
            mapView.geoToScreen(it.latitude, it.longitude, from, true)
            c.drawLine(from.x, from.y, pt.x, pt.y, line)
        }
        iconImage?.draw(c, pt)
        label?.draw(c, pt.x, pt.y + size * 2)
    }

    companion object {

        /**
         * The app's go-to overlay, drawn after [init].
         */
        @JvmStatic
        val shared = GotoOverlay(MarkerIcon.TrackEnd, 0, 0f, true)

        /**
         * A location permission was granted: the shared overlay takes the last known location.
         */
        @JvmStatic
        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // The request code, permissions and results are not checked; with no last known
            // location the shared overlay keeps the location it had.
            LocationUtils.getLastKnownLocation(activity)?.let { shared.updateLocation(it) }
        }
    }
}
