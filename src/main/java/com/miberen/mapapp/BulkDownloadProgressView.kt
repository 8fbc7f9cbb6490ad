/*
 * Shows bulk tile-download progress for one zoom level at a time. beginZoom fits the requested
 * tile range into the view as square cells. addTile, markTileFailed and removeTile then paint each
 * cell into an offscreen overlay bitmap and keep the in-flight tiles in a set. onDraw copies the
 * overlay, draws the zoom number centred with a dark outline, and outlines each pending tile.
 * onSizeChanged has to run first, because it creates the overlay canvas and sets the view size
 * that cell sizes come from; until then drawTile paints nothing.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withTranslation
import com.miberen.mapapp.lrt.BulkDownloadTask
import common.CommonColorRes
import common.CommonDimenRes
import geo.TileKey
import com.miberen.mapapp.AppLogs
import kotlin.math.max
import kotlin.math.min

/**
 * A view providing visual feedback on the progress when doing a bulk tile download.
 *
 * For each zoom now separate progress is shown. All the tiles for the current zoom level get drawn into an overlay bitmap.
 * A tile rectangle gets filled with a color specific to its current state: idle, queued, loaded, fail.
 *
 * For convenience the tile zoom number is shown in the middle.
 *
 */
class BulkDownloadProgressView(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs), BulkDownloadTask.TileProgressListener {

    /**
     * Overlay bitmap and its canvas the tiles get drawn into
     */
    private var overlayBitmap: Bitmap? = null
    private var overlayCanvas: Canvas? = null

    /**
     * Once true, onDraw fills the whole view with the loaded colour and skips both the overlay and
     * the pending-tile outlines.
     */
    private var finished = false

    /**
     * Tile index placed in the first column, so tileToX gives offsetX for tx equal to this value.
     */
    private var startTileX = 0L

    private var startTileY = 0L

    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f

    private var tileWidth: Float = 0f
    private var tileHeight: Float = 0f

    /**
     * Centre the grid along the longer axis when the tile range's aspect ratio differs from the
     * view's.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f

    private var textX: Float = 0f
    private var textY: Float = 0f

    private val idleColor = Color.parseColor("#ffeeeeee")
    private val queuedColor: Int = ContextCompat.getColor(ctx, CommonColorRes.tileQueued)
    private val loadedColor: Int = ContextCompat.getColor(ctx, CommonColorRes.tileLoaded)
    private val failedColor: Int = ContextCompat.getColor(ctx, CommonColorRes.tileFailed)
    /**
     * Also decides whether drawTile draws grid lines: cells no larger than four stroke widths get
     * none.
     */
    private var strokeWidth = ctx.resources.getDimension(DimenIds.gridStrokeWidth)

    /**
     * The color tile will be filled with, depending on its state.
     */
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = this@BulkDownloadProgressView.strokeWidth
        color = Color.parseColor("#66ffffff")
    }
    private val outlinePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.parseColor("#99ffffff")
        strokeWidth = resources.getDimension(CommonDimenRes.outlineStrokeWidth)
    }

    private val textPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        color = Color.parseColor("#99ffffff")
        typeface = Typeface.DEFAULT_BOLD
    }
    private val textStrokePaint = Paint(textPaint).apply {
        color = Color.parseColor("#99000000")
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(DimenIds.textStrokeWidth)
    }

    private val bitmapPaint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * -1 means no zoom has begun, so drawTile drops every tile and onDraw draws no label.
     */
    private var currentZoom = -1
    /**
     * Guarded by its own monitor rather than by this view, so callers lock pendingTiles before
     * reading or changing it.
     */
    private val pendingTiles = HashSet<TileKey>()

    private val minInset = resources.getDimension(DimenIds.gridStrokeWidth)

    private val tileRect = RectF()

    /**
     * To retrieve the current bounding rect for the zoom level's text
     */
    private val textBounds = Rect()

    /**
     * State codes: 1 is queued (addTile), 2 is loaded (removeTile), 3 is failed (markTileFailed);
     * any other value is idle.
     */
    private fun colorForState(state: Int): Int {
        return when (state) {
            1 -> queuedColor
            2 -> loadedColor
            3 -> failedColor
            else -> idleColor
        }
    }

    /**
     * Finds the pending tile for the given x,y indicies or null, if not found.
     */
    private fun findPendingTile(tx: Long, ty: Long): TileKey? {
        // Linear scan that compares only x and y; callers hold the pendingTiles lock.
        return pendingTiles.firstOrNull { it.x == tx && it.y == ty }
    }

    @Synchronized
    private fun setupZoom(z: Int, tStartX: Long, tStartY: Long, tEndX: Long, tEndY: Long) {
        // Inclusive tile counts, e.g. 10..13 gives 4; a reversed range is clamped to a single
        // cell.
        val w = max(0L, tEndX - tStartX) + 1
        val h = max(0L, tEndY - tStartY) + 1

        currentZoom = z
        this.startTileX = tStartX
        this.startTileY = tStartY

        offsetX = 0f
        offsetY = 0f
        // Example: a 400x300 view with 4x2 tiles gives 100x150 cells; the width is smaller, so
        // height becomes 100 and offsetY = (300 - 2*100)/2 = 50.
        tileWidth = (viewWidth.toDouble() / w).toFloat()
        tileHeight = (viewHeight.toDouble() / h).toFloat()

        when {
            tileWidth < tileHeight -> {
                tileHeight = tileWidth
                offsetY = (viewHeight - h * tileWidth) / 2
            }

            tileHeight < tileWidth -> {
                tileWidth = tileHeight
                offsetX = (viewWidth - w * tileHeight) / 2
            }
        }

        val txt = z.toString()
        // Measured here so that onDraw can centre the label vertically; the text size itself comes
        // from onSizeChanged.
        textPaint.getTextBounds(txt, 0, txt.length, textBounds)

        // A mostly opaque black wash darkens the previous zoom's cells instead of clearing them.
        overlayCanvas?.drawARGB(204, 0, 0, 0)
        postInvalidate()
    }

    /**
     * Draw the given tile with the color reflecting the state.
     */
    private fun drawTile(tx: Long, ty: Long, tz: Int, state: Int, tilePath: String?) {
        // Events for any zoom other than the one set up last are ignored.
        if (tz != currentZoom) return
        overlayCanvas?.also { canvas ->
            synchronized(this) {
                val x = tileToX(tx)
                val y = tileToY(ty)
                // A loaded tile with a file is drawn as its decoded image, scaled from 256 px to
                // the cell size. If decoding returns null, nothing is drawn and the cell keeps its
                // queued colour.
                if (tilePath != null && state == 2) {
                    try {
                        BitmapFactory.decodeFile(tilePath)?.apply {
                            canvas.withTranslation(x, y) {
                                scale(tileWidth / 256f, tileHeight / 256f)
                                drawBitmap(this@apply, 0f, 0f, bitmapPaint)
                            }
                            // The pixels are already copied into the overlay, so the decoded
                            // bitmap is freed at once.
                            recycle()
                        }
                    } catch (e: Error) {
                        AppLogs.i(e)
                    }
                } else {
                    fillPaint.color = colorForState(state)
                    canvas.drawRect(
                        x,
                        y,
                        x + tileWidth,
                        y + tileHeight,
                        fillPaint
                    )
                    // Grid lines are drawn only on cells large enough that the stroke doesn't
                    // cover them.
                    if (min(tileWidth, tileHeight) > strokeWidth * 4)
                        canvas.drawRect(
                            x,
                            y,
                            x + tileWidth,
                            y + tileHeight,
                            strokePaint
                        )
                }
            }
            // postInvalidate can be called from any thread, unlike invalidate.
            postInvalidate()
        }
    }

    /**
     * Example: startTileX 10, tileWidth 100, offsetX 0 gives x = 200 for tx 12.
     */
    private fun tileToX(tx: Long) = (tx - startTileX) * tileWidth + offsetX

    private fun tileToY(ty: Long) = (ty - startTileY) * tileHeight + offsetY

    //+++++ TileProgressListener support +++++

    override fun addTile(tx: Long, ty: Long, z: Int) {
        drawTile(tx, ty, z, 1, null)
        // The tile is painted as queued first and then added to the set that onDraw outlines.
        synchronized(pendingTiles) {
            pendingTiles.add(TileKey(tx, ty))
        }
    }

    override fun markTileFailed(tx: Long, ty: Long, z: Int) {
        drawTile(tx, ty, z, 3, null)
        synchronized(pendingTiles) {
            // Failed and loaded tiles leave the pending set, so their outline disappears on the
            // next draw.
            findPendingTile(tx, ty)?.also { pendingTiles.remove(it) }
        }
    }

    override fun removeTile(tx: Long, ty: Long, z: Int, tfPath: String?) {
        drawTile(tx, ty, z, 2, tfPath)
        synchronized(pendingTiles) {
            findPendingTile(tx, ty)?.also { pendingTiles.remove(it) }
        }
    }

    override fun beginZoom(z: Int, tStartX: Long, tStartY: Long, tEndX: Long, tEndY: Long) {
        setupZoom(z, tStartX, tStartY, tEndX, tEndY)
    }

    /**
     * Marks this view state as "finished", meaning the whole view will be drawn
     * with the "loaded" state from now on.
     */
    fun markFinished() {
        finished = true
        postInvalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        overlayBitmap?.recycle()
    }

    //+++++ View support +++++

    override fun onDraw(canvas: Canvas) {
        when {
            finished -> {
                fillPaint.color = loadedColor
                canvas.drawRect(0f, 0f, viewWidth, viewHeight, fillPaint)
            }

            else -> {
                overlayBitmap?.also { overlay ->
                    canvas.drawBitmap(overlay, 0f, 0f, bitmapPaint)
                }
            }
        }

        if (currentZoom != -1) {
            val txt = currentZoom.toString()
            // Text bounds are relative to the baseline (centerY is negative), so subtracting them
            // puts the glyphs' middle at the view centre.
            val y = textY - textBounds.centerY()
            canvas.drawText(txt, textX, y, textPaint)
            // Drawn after the fill so the dark outline sits on top of the light text.
            canvas.drawText(txt, textX, y, textStrokePaint)
        }

        // The emptiness check runs without the lock as a quick skip; the loop itself holds the
        // lock.
        if (!finished && pendingTiles.isNotEmpty()) {
            synchronized(pendingTiles) {
                for (t in pendingTiles) {
                    val x = tileToX(t.x)
                    val y = tileToY(t.y)

                    if (tileWidth > minInset && tileHeight > minInset) {
                        tileRect.set(x, y, x + tileWidth, y + tileHeight)
                    } else {
                        val cx = x + tileWidth / 2f
                        val cy = y + tileHeight / 2f
                        tileRect.set(cx, cy, cx, cy)
                        tileRect.inset(minInset, minInset)
                    }
                    canvas.drawRect(tileRect, outlinePaint)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewWidth = w.toFloat()
        viewHeight = h.toFloat()

        textX = viewWidth / 2f
        textY = viewHeight / 2f

        // The label fills 95% of the shorter side, so it spans the whole view.
        textPaint.textSize = min(w, h) * 0.95f
        textStrokePaint.textSize = textPaint.textSize

        overlayBitmap?.recycle()
        // Each resize allocates a fresh overlay filled opaque black, so cells drawn earlier are
        // lost and later events paint onto the new one.
        overlayBitmap = createBitmap(w, h)
        overlayCanvas = Canvas(overlayBitmap!!)
        overlayCanvas!!.drawARGB(255, 0, 0, 0)
    }

    companion object
}
