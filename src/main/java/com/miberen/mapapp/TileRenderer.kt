/*
 * Renders a small location preview. It picks one of five bundled tile images by the quadrant of
 * the given coordinate, projects the coordinate into that tile's pixels, and draws dashed
 * crosshair guides and a circle marker on a copy of the tile.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import common.CommonDimenRes
import res.MapMarkers
import kotlin.math.roundToInt

class TileRenderer(ctx: Context) {

    private val context = ctx

    private val projector = TileMath()

    private val fillPaint: Paint
    private val dashPaint: Paint

    private val drawGuides = true
    private val drawMarker = true
    private val markerRadius: Float

    init {
        val r = ctx.resources

        // Solid stroke for the marker circle.
        fillPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.parseColor("#ff44bb44")
            strokeWidth = r.getDimension(DimenIds.lineWidth)
            isAntiAlias = true
        }

        // Dashes and gaps have the same length, taken from a dimension resource.
        dashPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.parseColor("#9933cc33")
            isAntiAlias = true
            strokeWidth = r.getDimension(DimenIds.lineWidth)
            val dashpatternLen = r.getDimension(CommonDimenRes.dashLength)
            pathEffect = DashPathEffect(
                    floatArrayOf(dashpatternLen, dashpatternLen),
                    0f)
        }

        markerRadius = r.getDimension(CommonDimenRes.markerRadius)
    }

    /**
     * The result is relative to the chosen tile image. For example, column 1 with size 64
     * subtracts 64 from the global pixel x.
     */
    private fun computeX(spec: TileSpec, lon: Double) =
            projector.lonToTileX(lon, spec.zoom, spec.size).roundToInt() - spec.column * spec.size

    /**
     * Works like computeX, but uses the row and latitude.
     */
    private fun computeY(spec: TileSpec, lat: Double) =
            projector.latToTileY(lat, spec.zoom, spec.size).roundToInt() - spec.row * spec.size

    /**
     * Quadrant tiles need |lat| and |lon| both strictly above 25. For example, lat 40, lon 100
     * gives the NE tile at zoom 1, column 1, row 0. Lat 48, lon 11, or any point on a bound such
     * as lat 25, falls back to the zoom-0 world tile.
     */
    private fun chooseSpec(lat: Double, lon: Double): TileSpec {
        return if (lat < 90 && lat > 25) {
            if (lon < 180 && lon > 25) {
                TileSpec(MapMarkers.tileNE, 64, 1, 1, 0)
            } else if (lon < -25 && lon > -180) {
                TileSpec(MapMarkers.tileNW, 64, 1, 0, 0)
            } else {
                TileSpec(MapMarkers.worldTile, 64, 0, 0, 0)
            }
        } else if (lat < -25 && lat > -90) {
            if (lon < 180 && lon > 25) {
                TileSpec(MapMarkers.tileSE, 64, 1, 1, 1)
            } else if (lon < -25 && lon > -180) {
                TileSpec(MapMarkers.tileSW, 64, 1, 0, 1)
            } else {
                TileSpec(MapMarkers.worldTile, 64, 0, 0, 0)
            }
        } else {
            TileSpec(MapMarkers.worldTile, 64, 0, 0, 0)
        }
    }

    fun renderTile(lat: Double, lon: Double): Bitmap {
        val spec = chooseSpec(lat, lon)

        // The resource is decoded only to be copied onto a mutable ARGB_8888 bitmap of the same
        // size, then recycled. The caller gets the copy.
        val bm = BitmapFactory.decodeResource(context.resources, spec.resourceId, null)
        val rendered = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)

        val x = computeX(spec, lon).toFloat()
        val y = computeY(spec, lat).toFloat()

        val canvas = Canvas(rendered)
        canvas.drawBitmap(bm, 0f, 0f, null)
        bm.recycle()

        if (drawGuides) {
            val size = spec.size.toFloat()
            // Each guide stops markerRadius short of the point on both sides, leaving a gap the
            // width of the circle around the marker.
            canvas.drawLine(0f, y, x - markerRadius, y, dashPaint)
            canvas.drawLine(x + markerRadius, y, size, y, dashPaint)

            canvas.drawLine(x, 0f, x, y - markerRadius, dashPaint)
            canvas.drawLine(x, y + markerRadius, x, size, dashPaint)
        }

        if (drawMarker) {
            canvas.drawCircle(x, y, markerRadius, fillPaint)
        }

        return rendered
    }

    /**
     * size is the tile edge in pixels. column and row are the tile's column and row at [zoom],
     * multiplied by size to shift global pixels into the tile.
     */
    private class TileSpec internal constructor(val resourceId: Int, val size: Int, val zoom: Int, val column: Int, val row: Int)
}
