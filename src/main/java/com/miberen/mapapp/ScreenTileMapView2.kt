/*
 * Turns touches and API calls into a view state of centre, zoom level, fractional scale and
 * heading, and draws tiles and overlays from that state. The gesture detectors call pan, scaleBy,
 * zoomBy and onRotate; the zoomLevel and baseScale setters re-centre through focus, notify the
 * callback and invalidate. onDraw turns the canvas by the heading and draws the base and overlay
 * tiles from providers made on demand. It then draws map overlays on the turned canvas and view
 * overlays unturned. initMap must run first: until it sets cacheRoot nothing is drawn, and once
 * the view has a size the callback hears onMapReady once per initMap.
 */
package com.miberen.mapapp

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.animation.doOnEnd
import app.map.overlay.LocationSource
import geo.BoundingBox
import geo.GeoPoint
import geo.ScreenPointF
import geo.TileEntry
import projection.Projector
import java.io.File
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The map: shows the tiles of a [TiledMapLayer], and of an optional tiled overlay with its opacity,
 * around a centre at a zoom level and scale, with the overlays added to it. It pans on drag, zooms on
 * double tap, pinch and [zoomIn]/[zoomOut] (animated by a [ZoomAnimation]), turns with two fingers
 * when pinch-rotate is on, and tells its [TileMapViewCallback]. The tiles come from the tile pipeline:
 * a [TileCacheManager], or a [DefaultTileProvider] for layers that are rendered, each with a memory
 * cache for two screens of tiles; each tile that arrives redraws the map.
 *
 * The centre is kept in Mercator units (0 to 1 from west to east and from north to south), so it
 * does not change with the zoom level.
 */
class ScreenTileMapView2 @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) :
    View(ctx, attrs), MapView, LayerSelection, TouchGestures.GestureListener {

    private var layer: TiledMapLayer? = null
    private var overlayLayer: TiledMapLayer? = null
    /**
     * Set by initMap; onDraw draws nothing while it is null, and the rendered-tile provider needs
     * it.
     */
    private var cacheRoot: File? = null
    /**
     * One provider per kind, keyed by needsRendering (true for rendered layers); a base and an
     * overlay of the same kind share one provider.
     */
    private val providers = HashMap<Boolean, TileProvider>()
    private var callback: TileMapViewCallback? = null
    /**
     * Keeps onMapReady to one call per initMap.
     */
    private var ready = false

    /**
     * Centre in Mercator units, at the map's middle until centerOn moves it.
     */
    private var centerX = 0.5
    private var centerY = 0.5
    /**
     * Degrees, kept within 0 to 360 by onRotate.
     */
    private var headingDeg = 0f

    /**
     * While zooming: the Mercator point kept under a view point and that point's offset from the
     * centre (on the unturned canvas).
     */
    private var focus: DoubleArray? = null

    private var showZoomAnimation = true
    /**
     * Holds the running ZoomAnimation, which the animator feeds with play time.
     */
    private val animations = LayerCollection()
    /**
     * The running zoom animation; zoomBy ends it before starting another.
     */
    private var animator: ValueAnimator? = null

    private var pinchRotate = false
    private var rotateThreshold = 0f
    /**
     * Set once the threshold is passed within a gesture, so smaller turns then apply as well;
     * cleared when a finger lifts.
     */
    private var rotating = false

    /**
     * Map overlays are drawn on the turned canvas in level order; view overlays are drawn after
     * the canvas is restored.
     */
    private val mapOverlays = ArrayList<LocationSource>()
    private val viewOverlays = ArrayList<LocationSource>()
    /**
     * Level per map overlay: 0 for ground, 1 for default, 2 for the other level.
     */
    private val levels = HashMap<LocationSource, Int>()

    private val math = TileMath()
    /**
     * rot serves turned; turn holds the canvas rotation for the heading, and inverse holds its
     * inverse, which map overlays receive when they draw.
     */
    private val rot = Matrix()
    private val turn = Matrix()
    private val inverse = Matrix()
    private val pts = FloatArray(2)
    private val rect = RectF()
    /**
     * Bitmap filtering smooths tiles drawn at scales between 1 and 2.
     */
    private val tilePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * A separate paint, so the overlay's alpha never fades the base tiles.
     */
    private val overlayPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * postInvalidate may be called from any thread, so the redraw works wherever the provider
     * reports from; failed loads do not redraw.
     */
    private val tileListener = TileLoadListener { status, _ ->
        if (status == TileLoadListener.LoadStatus.LoadSuccess) postInvalidate()
    }

    val tiledMapLayer: TiledMapLayer?
        get() = layer

    val tiledOverlay: TiledMapLayer?
        get() = overlayLayer

    override var zoomLevel = 0
        set(value) {
            // Equal values return early, so focus is not applied and the callback is not told.
            if (value == field) return
            field = value
            // Runs after the field has changed, so worldSize already uses the new level.
            applyFocus()
            callback?.onZoomChanged(value)
            // The second call reports the combined zoom, level plus scale minus one; for example,
            // level 5 at scale 1.5 gives 5.5.
            callback?.onZoomChanged(value + baseScale - 1)
            invalidate()
        }

    override var baseScale = 1f
        set(value) {
            if (value == field) return
            field = value
            // Re-centres around the pinch point while scaleBy has focus set.
            applyFocus()
            callback?.onScaleChanged(value)
            // Reports the same combined zoom as the level setter does.
            callback?.onZoomChanged(zoomLevel + value - 1)
            invalidate()
        }

    override val heading: Float
        get() = headingDeg

    /**
     * Adds the power-of-two step between the layer's tile size and 256 px: 512 px tiles add 1, and
     * 256 px tiles add 0.
     */
    override val zoomLevelAdjustedToEPSG3857: Int
        get() = zoomLevel + (ln(tileSize() / 256.0) / ln(2.0)).roundToInt()

    override val uniqueTileZoomLevel: Int
        get() {
            var z = 0
            // The smallest level whose world is at least the view's longer side; with 256 px
            // tiles, scale 1 and a 1080 × 1920 view the sizes run 256, 512, 1024, 2048, so the
            // result is 3.
            while (tileSize() * baseScale * (1L shl z) < max(width, height) && z < MAX_ZOOM) z++
            return z
        }

    private val gestures = GestureDetector(ctx, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down lets the detector see the rest of the gesture.
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // The callback can take the drag; otherwise the map pans by the scroll distance.
            if (callback?.onDrag(dx, dy) != true) pan(dx, dy)
            return true
        }

        // Flings only go to the callback; the map itself never moves on a fling.
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float) = callback?.onFling(vx, vy) ?: false

        override fun onSingleTapUp(e: MotionEvent) = callback?.onSingleTapUp(e) ?: false

        override fun onSingleTapConfirmed(e: MotionEvent) = callback?.onSingleTapConfirmed(e) ?: false

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap that the callback does not take zooms in one level around the tapped
            // point.
            if (callback?.onDoubleTap(e) != true) zoomIn(PointF(e.x, e.y))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            callback?.onLongPress(e)
        }
    })

    private val scaler = ScaleGestureDetector(ctx, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            scaleBy(d.scaleFactor, d.focusX, d.focusY)
            return true
        }
    }).apply { isQuickScaleEnabled = false }

    /**
     * Reports two-finger turns to onRotate.
     */
    private val twoFingers = TwoFingerGestureHandler(ctx, this)

    /**
     * Shows [layer] around [lat], [lon] at [zoom] (kept within the layer's levels); tiles are cached
     * under [cacheRoot]. The callback hears onMapReady once the view has its size.
     */
    fun initMap(ctx: Context, cacheRoot: File, layer: TiledMapLayer?, callback: TileMapViewCallback, lat: Double, lon: Double, zoom: Int) {
        // Shuts down the old providers; providerFor makes new ones for the new cache root on first
        // draw.
        release()
        this.cacheRoot = cacheRoot
        // The callback is unset while zoom and centre are set, so no change is reported before
        // onMapReady.
        this.callback = null
        this.layer = layer
        // Clamped against the layer set just above, so this order matters.
        zoomLevel = clampZoom(zoom)
        centerOn(lat, lon)
        this.callback = callback
        // Reset so the new callback gets onMapReady; if the view has no size yet, onSizeChanged
        // sends it later.
        ready = false
        notifyReady()
    }

    override fun startDownload(ctx: Context, cacheRoot: File, layer: TiledMapLayer?, callback: TileMapViewCallback, lat: Double, lon: Double, zoom: Int) =
        initMap(ctx, cacheRoot, layer, callback, lat, lon, zoom)

    private fun notifyReady() {
        val cb = callback ?: return
        // Waits for a non-zero size and fires only once per initMap.
        if (ready || width == 0 || height == 0) return
        ready = true
        cb.onMapReady(this)
        cb.onProjectionChanged(PROJECTOR)
        cb.onZoomChanged(zoomLevel)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        notifyReady()
    }

    override fun setTiledMapLayer(layer: TiledMapLayer?) {
        this.layer = layer
        // A reload of the layer drops the cached tiles of its kind.
        layer?.setOnReload { reload(layer) }
        // Moves the current zoom into the new layer's range; the setter reports it only if it
        // changed.
        zoomLevel = clampZoom(zoomLevel)
        invalidate()
    }

    override fun setTiledOverlay(layer: TiledMapLayer?) {
        overlayLayer = layer
        layer?.setOnReload { reload(layer) }
        invalidate()
    }

    fun setShowZoomAnimation(show: Boolean) {
        showZoomAnimation = show
    }

    /**
     * Two fingers turn the map when [enabled], once they have turned by [thresholdDegrees].
     */
    fun setPinchRotate(thresholdDegrees: Int, enabled: Boolean) {
        // Compared with the absolute turn in onRotate.
        rotateThreshold = thresholdDegrees.toFloat()
        pinchRotate = enabled
    }

    /**
     * Zooms in one level, keeping the map under view point [at] in place (null: the centre); false at
     * the layer's last level.
     */
    fun zoomIn(at: PointF?) = zoomBy(1, at)

    fun zoomOut(at: PointF?) = zoomBy(-1, at)

    private fun zoomBy(d: Int, at: PointF?): Boolean {
        // Ending a running animation runs its end steps first, so zoomLevel is settled before the
        // target is taken.
        animator?.end()
        val target = zoomLevel + d
        // With no layer, or a target outside the layer's levels, the map stays unchanged.
        if (layer == null || target != clampZoom(target)) return false
        focus = at?.let {
            // The tap's offset from the centre, turned back onto the unturned canvas; focus keeps
            // the Mercator point and that offset, so the level setter re-centres with the point
            // still under the finger.
            val v = turned(it.x - width / 2f, it.y - height / 2f, -headingDeg)
            val ws = worldSize()
            doubleArrayOf(centerX + v[0] / ws, centerY + v[1] / ws, v[0].toDouble(), v[1].toDouble())
        }
        val scale = baseScale
        // Without animation the level changes at once, and the setter applies focus.
        if (!showZoomAnimation) {
            zoomLevel = target
            focus = null
            return true
        }
        // The animation runs in combined zoom; for example, level 5 at scale 1.5 animates from 5.5
        // to 6.5.
        val from = zoomLevel + scale - 1.0
        animations.layers.add(ZoomAnimation(ZOOM_DURATION, from, from + d))
        animations.notifyMapViewChanged(this)
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ZOOM_DURATION).apply {
            addUpdateListener { animations.notifyTimeChanged(it.currentPlayTime) }
            // The level changes only when the animation ends; the scale goes back to its value at
            // the start, and focus is cleared after the setter has used it.
            doOnEnd {
                animations.layers.clear()
                zoomLevel = target
                baseScale = scale
                focus = null
                animator = null
            }
            start()
        }
        return true
    }

    /**
     * Pinch: the scale stays within 1 to 2, passing to the next level beyond.
     */
    private fun scaleBy(f: Float, x: Float, y: Float) {
        // Carries scale overflow into the level: 1.8 × 1.25 = 2.25 becomes 1.125 one level up, and
        // 1.8 × 0.5 = 0.9 becomes 1.8 one level down.
        var s = baseScale * f
        var z = zoomLevel
        // At the layer's top or bottom level the loops stop, and coerceIn then holds the scale at
        // 2 or 1.
        while (s >= 2 && z < clampZoom(MAX_ZOOM)) { s /= 2; z++ }
        while (s < 1 && z > clampZoom(0)) { s *= 2; z-- }
        val v = turned(x - width / 2f, y - height / 2f, -headingDeg)
        val ws = worldSize()
        // Focus is set before the setters so they re-centre around the pinch point, and cleared
        // after so later changes keep the centre.
        focus = doubleArrayOf(centerX + v[0] / ws, centerY + v[1] / ws, v[0].toDouble(), v[1].toDouble())
        zoomLevel = z
        baseScale = s.coerceIn(1f, 2f)
        focus = null
    }

    private fun applyFocus() {
        val f = focus ?: return
        val ws = worldSize()
        // Puts the focus point back under its offset at the new world size; for example, a point
        // 100 px right of centre at world size 1024 moves the centre by 100/2048 towards it when
        // the world doubles.
        centerX = f[0] - f[2] / ws
        centerY = f[1] - f[3] / ws
    }

    override fun onRotate(x: Float, y: Float, degrees: Float): Boolean {
        // Turns smaller than the threshold are ignored until one passes it; after that, every turn
        // in the gesture applies.
        if (!pinchRotate || !rotating && abs(degrees) < rotateThreshold) return false
        rotating = true
        // The callback can take the turn, given in both degrees and radians.
        if (callback?.onRotate(degrees, Math.toRadians(degrees.toDouble()).toFloat()) != true) {
            // Normalises into 0 to 360: 350 + 20 gives 10, and 0 − 30 gives 330.
            headingDeg = ((headingDeg + degrees) % 360 + 360) % 360
            callback?.run {
                onHeadingChanged(headingDeg)
                onBearingChanged(headingDeg)
                onRotationChanged(headingDeg)
            }
            invalidate()
        }
        return true
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val cb = callback
        // The callback sees every event first.
        if (cb?.onMapTouch(e) == true) {
            // An event taken by the callback ends the gesture for the detector: no tap or long press follows.
            MotionEvent.obtain(e).also { it.action = MotionEvent.ACTION_CANCEL; gestures.onTouchEvent(it); it.recycle() }
            return true
        }
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> cb?.onTouchDown(e)
            // Any lifting finger ends rotating, so the next turn must pass the threshold again.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> rotating = false
        }
        // Two-finger turning only runs while pinch-rotate is on.
        if (pinchRotate) twoFingers.onTouch(e)
        scaler.onTouchEvent(e)
        gestures.onTouchEvent(e)
        cb?.onTouchEventConsumed(e)
        // The view takes every event, handled or not.
        return true
    }

    private fun pan(dx: Float, dy: Float) {
        // The drag is turned back by the heading, so the map follows the finger on the turned
        // view.
        val v = turned(dx, dy, -headingDeg)
        val ws = worldSize()
        centerX += v[0] / ws
        // Wraps east–west into 0 to 1; for example, 1.02 becomes 0.02.
        centerX -= floor(centerX)
        // North–south does not wrap; it stops at the map's edges.
        centerY = (centerY + v[1] / ws).coerceIn(0.0, 1.0)
        invalidate()
    }

    fun centerOn(lat: Double, lon: Double) {
        centerX = math.lonToTileX(lon, 0, 1)
        // The y centre is clamped as pan does, keeping the centre on the map.
        centerY = math.latToTileY(lat, 0, 1).coerceIn(0.0, 1.0)
        invalidate()
    }

    override fun getCenter(out: GeoPoint): GeoPoint {
        out.setLatLon(math.tileYToLat(centerY, 0, 1), math.tileXToLon(centerX, 0, 1))
        return out
    }

    override fun getMapCenter() = getCenter(GeoPoint())

    override fun geoToScreen(lat: Double, lon: Double, out: ScreenPointF, canvas: Boolean) {
        val ws = worldSize()
        // The offset from the centre, in view pixels at the current world size.
        val x = ((math.lonToTileX(lon, 0, 1) - centerX) * ws).toFloat()
        val y = ((math.latToTileY(lat, 0, 1) - centerY) * ws).toFloat()
        // With canvas true the point stays unturned, for drawing on the canvas that onDraw turned;
        // false turns it by the heading into view pixels.
        val v = turned(x, y, if (canvas) 0f else headingDeg)
        out.x = width / 2f + v[0]
        out.y = height / 2f + v[1]
    }

    /**
     * Both of these give canvas positions, for overlays that draw on the turned canvas.
     */
    override fun geoPointToScreen(p: GeoPoint, out: ScreenPointF) = geoToScreen(p.lat, p.lon, out, true)

    override fun project(p: GeoPoint, out: ScreenPointF) = geoToScreen(p.lat, p.lon, out, true)

    /**
     * The map point under view pixel [x], [y].
     */
    fun screenToGeoPoint(x: Float, y: Float, out: GeoPoint) = unproject(x, y, out, true)

    private fun unproject(x: Float, y: Float, out: GeoPoint, wrap: Boolean): GeoPoint {
        // The view offset is turned back by the heading into the unturned map.
        val v = turned(x - width / 2f, y - height / 2f, -headingDeg)
        val ws = worldSize()
        val mx = centerX + v[0] / ws
        val my = (centerY + v[1] / ws).coerceIn(0.0, 1.0)
        // With wrap the longitude wraps around the world; without it, the longitude is held at the
        // map's edges, as getMapBounds needs.
        out.setLatLon(math.tileYToLat(my, 0, 1), math.tileXToLon(if (wrap) mx - floor(mx) else mx.coerceIn(0.0, 1.0), 0, 1))
        return out
    }

    override fun getMapBounds(out: BoundingBox): BoundingBox {
        val p = GeoPoint()
        // The start values are the opposite extremes, so the first corner sets all four.
        var n = -90.0
        var s = 90.0
        var e = -180.0
        var w = 180.0
        for (i in 0..3) {
            // Visits (0,0), (width,0), (0,height) and (width,height); with a heading, the box
            // covers all four turned corners.
            unproject(if (i % 2 == 0) 0f else width.toFloat(), if (i < 2) 0f else height.toFloat(), p, false)
            n = max(n, p.lat); s = min(s, p.lat); e = max(e, p.lon); w = min(w, p.lon)
        }
        // The order passed is north, east, south, west.
        out.set(n, e, s, w)
        return out
    }

    override fun tileAt(x: Long, y: Long, reuse: TileEntry, wrap: Boolean): TileEntry {
        val n = 1L shl zoomLevel
        val ws = worldSize()
        // Wrapping only changes the reported index; for example, x = −1 at level 2 becomes 3,
        // while left below still uses −1, so the tile sits west of tile 0.
        reuse.x = if (wrap) Math.floorMod(x, n) else x
        reuse.y = y
        reuse.zoom = zoomLevel
        // The tile's top-left corner in view pixels on the unturned canvas.
        reuse.left = (width / 2.0 + (x.toDouble() / n - centerX) * ws).toFloat()
        reuse.top = (height / 2.0 + (y.toDouble() / n - centerY) * ws).toFloat()
        return reuse
    }

    /**
     * Default overlays go on level 1, ground overlays on level 0 and the other level on 2.
     */
    override fun addOverlay(overlay: LocationSource) = addAt(overlay, 1)

    override fun addOverlayAt(overlay: LocationSource, level: MapView.OverlayLevel) =
        addAt(overlay, if (level == MapView.OverlayLevel.GROUND) 0 else 2)

    private fun addAt(overlay: LocationSource, level: Int) {
        // Removing first keeps a re-added overlay from appearing twice and lets its new level
        // replace the old one.
        mapOverlays.remove(overlay)
        levels[overlay] = level
        mapOverlays.add(overlay)
        // Sorted by level and then by zIndex; the sort is stable, so overlays with equal keys keep
        // the order in which they were added.
        mapOverlays.sortWith(compareBy({ levels[it] }, { it.zIndex }))
        invalidate()
    }

    override fun addViewOverlay(overlay: LocationSource) {
        viewOverlays.remove(overlay)
        viewOverlays.add(overlay)
        viewOverlays.sortBy { it.zIndex }
        invalidate()
    }

    override fun removeOverlay(overlay: LocationSource): Boolean {
        levels.remove(overlay)
        // `or` evaluates both sides, so the overlay leaves both lists.
        val removed = mapOverlays.remove(overlay) or viewOverlays.remove(overlay)
        if (removed) invalidate()
        return removed
    }

    override fun getMapOverlays(): List<LocationSource> = mapOverlays

    override fun getViewOverlays(): List<LocationSource> = viewOverlays

    override fun redraw() = invalidate()

    fun refresh() = invalidate()

    /** Drops the cached tiles of [l]'s kind, so they are asked for again. */
    private fun reload(l: TiledMapLayer) {
        // The whole provider of that kind is cleared, so a base and an overlay of the same kind
        // both reload.
        providers[l.needsRendering()]?.clearCache()
        invalidate()
    }

    /**
     * Drops the tile requests still waiting.
     */
    fun stopRendering() {
        // Pauses every provider made so far; they stay in the map for later draws.
        providers.values.forEach { it.pause() }
    }

    fun release() {
        animator?.cancel()
        // Shut-down providers are dropped, so the next draw makes new ones.
        providers.values.forEach { it.shutdown() }
        providers.clear()
    }

    /**
     * The provider for the layer's kind, made on first use with room for the tiles of the display
     * or the view, whichever is larger.
     */
    private fun providerFor(l: TiledMapLayer): TileProvider = providers.getOrPut(l.needsRendering()) {
        val dm = resources.displayMetrics
        // Two extra tiles per row and column of the display or the view at 256 px; a 1080 × 1920
        // display gives (4+2) × (7+2) = 54.
        val n = max((dm.widthPixels / 256 + 2) * (dm.heightPixels / 256 + 2), (width / 256 + 2) * (height / 256 + 2))
        val internal = File(context.filesDir, "tilecache")
        // cacheRoot is set by the time this runs, because onDraw returns while it is null.
        if (l.needsRendering()) DefaultTileProvider(DefaultTileProvider.Config(context, n, cacheRoot!!, internal, tileListener))
        else TileCacheManager(TileCacheConfig(context, 2, tileListener, cacheRoot, internal), MemoryTileCache(n))
    }

    override fun onDraw(c: Canvas) {
        // Nothing is drawn before initMap.
        if (cacheRoot == null) return
        // Turns around the view centre by the heading; inverse is kept so overlays can map back.
        turn.setRotate(headingDeg, width / 2f, height / 2f)
        turn.invert(inverse)
        c.save()
        c.concat(turn)
        layer?.let { drawTiles(c, it, tilePaint) }
        overlayLayer?.let {
            // Opacity 0 to 100 maps to alpha 0 to 255; for example, 50 gives 128.
            overlayPaint.alpha = (it.getOpacity().coerceIn(0f, 100f) * 2.55f).roundToInt()
            drawTiles(c, it, overlayPaint)
        }
        // Map overlays draw on the turned canvas, over the tiles.
        drawOverlays(c, mapOverlays, LocationSource.DrawTarget.MAP)
        c.restore()
        // View overlays draw after the restore, unturned, on top of everything else.
        drawOverlays(c, viewOverlays, LocationSource.DrawTarget.VIEW)
    }

    private fun drawOverlays(c: Canvas, overlays: List<LocationSource>, target: LocationSource.DrawTarget) {
        // Iterates a copy, so an overlay's draw can add or remove overlays without breaking the
        // loop.
        for (o in ArrayList(overlays)) {
            if (o.isVisible) o.draw(c, this, target, inverse)
        }
    }

    /**
     * The tiles of the zoom level that cover the view (its turned corners included), taken around the
     * world; those not yet loaded are asked for and left out.
     */
    private fun drawTiles(c: Canvas, l: TiledMapLayer, paint: Paint) {
        val p = providerFor(l)
        val z = zoomLevel
        val n = 1L shl z
        val ws = worldSize()
        // The pixel size of one tile at this level, scale included; for example, 256 × 8 × 1.5 / 8
        // = 384.
        val size = ws / n
        // With a heading, half the view's diagonal covers the turned corners; a 1080 × 1920 view
        // needs about 1101 px each way.
        val diag = hypot(width.toDouble(), height.toDouble()) / 2
        val rx = if (headingDeg == 0f) width / 2.0 else diag
        val ry = if (headingDeg == 0f) height / 2.0 else diag
        // Columns are not clamped, so the world repeats east and west; rows are held to 0 through
        // n − 1.
        val x0 = floor((centerX * ws - rx) / size).toLong()
        val x1 = floor((centerX * ws + rx) / size).toLong()
        val y0 = max(0L, floor((centerY * ws - ry) / size).toLong())
        val y1 = min(n - 1, floor((centerY * ws + ry) / size).toLong())
        // The provider is told the centre tile and the level before any tile is asked for.
        p.onViewChanged(floor(centerX * n).toLong(), floor(centerY * n).toLong(), z)
        for (y in y0..y1) {
            for (x in x0..x1) {
                // The column is wrapped for the request, while left below uses the unwrapped
                // column.
                val bmp = p.getTile(context, MapTile(l, Math.floorMod(x, n), y, z))?.bitmap
                // Tiles not yet loaded, or recycled, are skipped; the listener redraws when they
                // arrive.
                if (bmp == null || bmp.isRecycled) continue
                val left = (width / 2.0 + x * size - centerX * ws).toFloat()
                val top = (height / 2.0 + y * size - centerY * ws).toFloat()
                rect.set(left, top, left + size.toFloat(), top + size.toFloat())
                c.drawBitmap(bmp, null, rect, paint)
            }
        }
    }

    /**
     * The layer's tile size, or 256 when there is no layer or the size is not positive.
     */
    private fun tileSize() = layer?.getTileSize()?.takeIf { it > 0 } ?: 256

    /**
     * The width of the world in view pixels.
     */
    private fun worldSize() = tileSize().toDouble() * (1L shl zoomLevel) * baseScale

    /**
     * Held between the layer's minimum and maximum level, or between 0 and MAX_ZOOM without a
     * layer.
     */
    private fun clampZoom(z: Int) = max(layer?.getMinZoom() ?: 0, min(z, layer?.getMaxZoom() ?: MAX_ZOOM))

    /**
     * [x], [y] turned by [deg] degrees, in a shared array.
     */
    private fun turned(x: Float, y: Float, deg: Float): FloatArray {
        // The results share pts, so callers must read them before the next call.
        pts[0] = x
        pts[1] = y
        // With no turn, the matrix is skipped.
        if (deg != 0f) {
            rot.setRotate(deg)
            rot.mapPoints(pts)
        }
        return pts
    }

    private companion object {
        /**
         * Length of the zoom animation in milliseconds.
         */
        const val ZOOM_DURATION = 300L
        const val MAX_ZOOM = 22
        /**
         * One projector shared by all views and sent in onProjectionChanged.
         */
        val PROJECTOR = Projector()
    }
}
