/*
 * Turns the visible map area into a labelled coordinate grid. draw maps nine points of the map
 * bounds into grid coordinates, picks one round step for both axes from the larger extent and
 * walks every multiple of it; each line is traced back through fromGrid and geoToScreen and
 * labelled at its best on-screen sample. Subclasses supply the conversions and the label text, and
 * prepare runs before any conversion. Paths, points and arrays are fields reused on every draw.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.map.overlay.LocationSource
import common.CommonDimenRes
import geo.BoundingBox
import geo.ScreenPointF
import org.locationtech.proj4j.CRSFactory
import org.locationtech.proj4j.CoordinateTransform
import org.locationtech.proj4j.CoordinateTransformFactory
import org.locationtech.proj4j.ProjCoordinate
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

/**
 * Draws the grid of one coordinate system over the map for [CoordinateOverlay] and
 * [GridOverlayImpl]: the lines of round x and y values, about [LINES] across the view (steps of 1,
 * 2 or 5 times a power of ten), each labelled with its value where it enters the view.
 */
abstract class CoordinateDelegate(ctx: Context) {

    /**
     * These paints are public so GridOverlayImpl can copy and restyle them; stroke colour and
     * width start from resources.
     */
    val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(ctx, StringIds.graticule_line_color)
        strokeWidth = ctx.resources.getDimension(DimenIds.graticule_default_line_width)
    }
    val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = ctx.resources.getDimension(CommonDimenRes.label_size_medium)
    }
    private val labelBg = Paint().apply { color = 0xB3FFFFFF.toInt() }
    private var scale = 1f
    private var angle = 0f

    /** Decimals of the labels; -1 for as many as the step needs. */
    private var decimals = -1
    private val path = Path()
    private val bounds = BoundingBox()
    private val pt = ScreenPointF()
    private val label = ScreenPointF()
    private val grid = DoubleArray(2)
    private val geo = DoubleArray(2)

    /** Scales the labels' text. */
    fun setScale(scale: Float) {
        // Divides out the old factor before applying the new one: size 20 at scale 1 becomes 30
        // with setScale(1.5), and then 40, not 60, with setScale(2).
        labelPaint.textSize *= scale / this.scale
        this.scale = scale
    }

    /** Turns the labels by [angle] degrees. */
    fun setAngle(angle: Float) {
        this.angle = angle
    }

    fun setPrecision(precision: Int) {
        decimals = precision
    }

    abstract fun getLabel(ctx: Context): String

    /** Writes the grid x, y of WGS84 [lat], [lon] into out[0], out[1]. */
    protected abstract fun toGrid(lat: Double, lon: Double, out: DoubleArray)

    /** Writes the WGS84 latitude, longitude of grid [x], [y] into out[0], out[1]. */
    protected abstract fun fromGrid(x: Double, y: Double, out: DoubleArray)

    /** The label of the line of [value] ([isX]: a line of constant x), drawn [step] apart. */
    protected abstract fun format(value: Double, step: Double, isX: Boolean): String

    /** Called before each drawing with the map's centre. */
    protected open fun prepare(lat: Double, lon: Double) {}

    /**
     * A fixed precision wins; otherwise it gives enough decimals to show the step: step 0.05 gives
     * ceil(1.30) = 2, step 2 gives ceil(-0.30), so 0.
     */
    protected fun decimals(step: Double) = if (decimals >= 0) decimals else max(0, ceil(-log10(step)).toInt())

    fun draw(c: Canvas, mapView: MapView, drawTarget: LocationSource.DrawTarget, matrix: Matrix?) {
        val b = mapView.getMapBounds(bounds)
        prepare((b.north + b.south) / 2, (b.east + b.west) / 2)
        var x0 = Double.MAX_VALUE
        var x1 = -Double.MAX_VALUE
        var y0 = Double.MAX_VALUE
        var y1 = -Double.MAX_VALUE
        // Nine samples (corners, edge midpoints and centre) bound the grid extent, since a curved
        // projection can put its extreme away from the corners.
        for (i in 0..2) for (j in 0..2) {
            toGrid(b.south + (b.north - b.south) * i / 2, b.west + (b.east - b.west) * j / 2, grid)
            x0 = minOf(x0, grid[0]); x1 = maxOf(x1, grid[0]); y0 = minOf(y0, grid[1]); y1 = maxOf(y1, grid[1])
        }
        // Also stops on NaN extents, because every comparison with NaN is false, and on a view
        // whose samples share one grid x or y.
        if (!(x1 > x0 && y1 > y0)) return
        // Example: a larger extent of 0.18 gives 0.045 per line, which niceStep rounds up to 0.05.
        val step = niceStep(max(x1 - x0, y1 - y0) / LINES)
        for (isX in booleanArrayOf(true, false)) {
            val from = if (isX) x0 else y0
            val to = if (isX) x1 else y1
            // This is the first multiple of step at or above from: from 13.27 with step 0.05 gives
            // ceil(265.4) = 266, so 13.30.
            var v = ceil(from / step) * step
            while (v <= to) {
                // Each line spans the full extent of the other axis; line sets label, which
                // drawLabel reads next, so this order must stay.
                line(c, mapView, isX, v, if (isX) y0 else x0, if (isX) y1 else x1, mapView as View)
                drawLabel(c, format(v, step, isX))
                v += step
            }
        }
    }

    /** Draws the line of [value] from [a] to [b] of the other coordinate; [label] is where it enters the view. */
    private fun line(c: Canvas, mapView: MapView, isX: Boolean, value: Double, a: Double, b: Double, v: View) {
        // rewind keeps the path's storage for the next line; a NaN x marks that no sample fell
        // inside the view.
        path.rewind()
        label.x = Float.NaN
        var best = Float.MAX_VALUE
        for (k in 0..SAMPLES) {
            val o = a + (b - a) * k / SAMPLES
            if (isX) fromGrid(value, o, geo) else fromGrid(o, value, geo)
            mapView.geoToScreen(geo[0], geo[1], pt, true)
            if (k == 0) path.moveTo(pt.x, pt.y) else path.lineTo(pt.x, pt.y)
            // lines of x are labelled at the top, lines of y at the left
            val key = if (isX) pt.y else pt.x
            // Samples off the view are never labelled; with none inside, label.x stays NaN and
            // drawLabel skips the line.
            if (pt.x >= 0 && pt.y >= 0 && pt.x <= v.width && pt.y <= v.height && key < best) {
                best = key
                label.set(pt)
            }
        }
        c.drawPath(path, linePaint)
    }

    private fun drawLabel(c: Canvas, text: String) {
        if (label.x.isNaN()) return
        // The text starts 2 px right of the point with its baseline one text size below, so the
        // text hangs under the point.
        val x = label.x + 2
        val y = label.y + labelPaint.textSize
        c.save()
        c.rotate(angle, label.x, label.y)
        c.drawRect(x - 1, y - labelPaint.textSize, x + labelPaint.measureText(text) + 1, y + labelPaint.descent(), labelBg)
        c.drawText(text, x, y, labelPaint)
        c.restore()
    }

    companion object {
        const val LINES = 4
        const val SAMPLES = 16

        /** The smallest of 1, 2 or 5 times a power of ten that is at least [min]. */
        fun niceStep(min: Double): Double {
            // p is the power of ten at or below min: min 0.045 gives p 0.01, and 5 × 0.01 is the
            // first candidate not below it; 10 covers values just under the next power. draw
            // passes only positive values, so log10 is defined.
            val p = 10.0.pow(floor(log10(min)))
            return listOf(1.0, 2.0, 5.0, 10.0).first { it * p >= min } * p
        }

        internal val crsFactory = CRSFactory()
        internal val wgs84 = crsFactory.createFromName("EPSG:4326")
    }
}

/**
 * The latitude/longitude grid, labelled in decimal degrees.
 */
class LatLonDelegate(ctx: Context) : CoordinateDelegate(ctx) {

    override fun getLabel(ctx: Context): String = ctx.getString(R.string.grid_latlon)

    override fun toGrid(lat: Double, lon: Double, out: DoubleArray) {
        out[0] = lon
        out[1] = lat
    }

    override fun fromGrid(x: Double, y: Double, out: DoubleArray) {
        out[0] = y
        out[1] = x
    }

    /**
     * Example: 13.3 with step 0.05 prints as 13.30°; Locale.ROOT keeps the decimal point whatever
     * the device language.
     */
    override fun format(value: Double, step: Double, isX: Boolean): String =
        String.format(Locale.ROOT, "%.${decimals(step)}f°", value)
}

/**
 * The grid of the UTM zone of the map's centre, labelled with easting (E) and northing (N) in metres.
 */
open class UtmDelegate(ctx: Context) : CoordinateDelegate(ctx) {

    private var zone = 0
    private var toUtm: CoordinateTransform? = null
    private var fromUtm: CoordinateTransform? = null
    private val src = ProjCoordinate()
    private val dst = ProjCoordinate()

    override fun getLabel(ctx: Context): String = ctx.getString(R.string.grid_utm)

    override fun prepare(lat: Double, lon: Double) {
        // Zones are six degrees wide, numbered 1 to 60 from 180° west and negated south of the
        // equator. Lon 13.4, lat 52.5 gives floor(193.4 / 6) = 32, so zone 33. The % 60 folds lon
        // 180 back to zone 1.
        val z = (floor((lon + 180) / 6).toInt() % 60 + 1) * if (lat < 0) -1 else 1
        // Zone starts at 0, which this formula never yields, so the first call builds the
        // transforms; later calls rebuild them only on a zone or hemisphere change.
        if (z == zone) return
        zone = z
        val utm = crsFactory.createFromParameters(null, "+proj=utm +zone=${kotlin.math.abs(z)}${if (z < 0) " +south" else ""} +datum=WGS84 +units=m")
        toUtm = CoordinateTransformFactory().createTransform(wgs84, utm)
        fromUtm = CoordinateTransformFactory().createTransform(utm, wgs84)
    }

    override fun toGrid(lat: Double, lon: Double, out: DoubleArray) {
        // Latitude is clamped to -80 to 84, so points beyond it project as if on that limit.
        src.setValue(lon, lat.coerceIn(-80.0, 84.0))
        toUtm!!.transform(src, dst)
        out[0] = dst.x
        out[1] = dst.y
    }

    override fun fromGrid(x: Double, y: Double, out: DoubleArray) {
        src.setValue(x, y)
        fromUtm!!.transform(src, dst)
        // ProjCoordinate holds x as longitude and y as latitude, and they are swapped into the
        // latitude-first order.
        out[0] = dst.y
        out[1] = dst.x
    }

    override fun format(value: Double, step: Double, isX: Boolean): String =
        (if (isX) "E " else "N ") + String.format(Locale.ROOT, "%.0f", value)
}

/**
 * The MGRS grid: the UTM grid, labelled below 100 km steps with the kilometres within the 100 km
 * square.
 */
class MgrsDelegate(ctx: Context) : UtmDelegate(ctx) {

    override fun getLabel(ctx: Context): String = ctx.getString(R.string.grid_mgrs)

    /**
     * Kilometres modulo 100: easting 389000 gives 389, so 89, printed as two digits; floorMod
     * keeps the result between 0 and 99.
     */
    override fun format(value: Double, step: Double, isX: Boolean): String =
        if (step >= 100_000) super.format(value, step, isX)
        else String.format(Locale.ROOT, "%02d", Math.floorMod((value / 1000).toLong(), 100L))
}

/**
 * The grid of the system [srid] (-1: the default reference system of the coordinate preferences),
 * its points transformed by [projector].
 */
class Proj4Delegate(ctx: Context, private val projector: CoordinateProjector, srid: Int) : CoordinateDelegate(ctx) {

    /**
     * A negative srid falls back to the stored default system, and to epsg:4326 when none is
     * stored.
     */
    private val srid = if (srid >= 0) srid else
        ActivityHelper.fromEpsgString(PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_def_coord_ref", "epsg:4326")!!)

    override fun getLabel(ctx: Context): String = ctx.getString(R.string.grid_proj, srid)

    override fun toGrid(lat: Double, lon: Double, out: DoubleArray) = projector.transform(srid, lon, lat, out)

    override fun fromGrid(x: Double, y: Double, out: DoubleArray) {
        // The swap turns the longitude-first result into the latitude-first order that fromGrid
        // promises.
        projector.transformCoordinates(projector.epsgSpec(srid), x, y, out, true)
        val lon = out[0]
        out[0] = out[1]
        out[1] = lon
    }

    override fun format(value: Double, step: Double, isX: Boolean): String =
        String.format(Locale.ROOT, "%.${decimals(step)}f", value)
}
