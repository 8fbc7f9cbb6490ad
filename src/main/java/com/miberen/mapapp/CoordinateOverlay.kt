package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import app.map.overlay.LocationSource

/**
 * Overlay that shows coordinates.
 *
 */
class CoordinateOverlay(ctx: Context, private var type: CoordinateType) : LocationSource(){

    private val appContext = ctx.applicationContext

    private var delegate: CoordinateDelegate? = null

    /**
     * Float.MIN_VALUE and -1 mean "never set", so createDelegate forwards only values the caller
     * actually set. Float.MIN_VALUE is the smallest positive float, so an angle or scale of 0 is
     * still forwarded.
     */
    private var scale: Float = Float.MIN_VALUE
    private var angle: Float = Float.MIN_VALUE
    private var precision: Int = -1

    override fun getLabel(ctx: Context): String = delegate?.getLabel(ctx) ?: ctx.getString(R.string.tile_layer_coord_overlay)

    private fun createDelegate(type: CoordinateType) {
        val delegate = when (type) {
            CoordinateType.LATLON -> LatLonDelegate(appContext)
            CoordinateType.UTM -> UtmDelegate(appContext)
            CoordinateType.MGRS -> MgrsDelegate(appContext)
            CoordinateType.PROJ4 -> Proj4Delegate(appContext, MapApp.getLayerProvider(appContext).getDataSource(appContext), -1)
        }
        // Replays the last scale, angle and precision onto the new delegate, so switching the type
        // keeps them.
        if (this.scale != Float.MIN_VALUE) delegate.setScale(this.scale)
        if (this.angle != Float.MIN_VALUE) delegate.setAngle(this.angle)
        if (this.precision != -1) delegate.setPrecision(this.precision)
        this.delegate = delegate
    }

    init {
        // The overridden setEnabled only builds a delegate when enabling, so this call creates
        // none. The delegate is built once, by the next line.
        setEnabled(false)
        createDelegate(type)
    }

    override fun isEnabled(): Boolean = super.isEnabled()

    override fun draw(c: Canvas, mapView: MapView, drawTarget: LocationSource.DrawTarget, inverted: Matrix?) {
        delegate?.draw(c, mapView, drawTarget, inverted)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled && delegate == null) createDelegate(type)
    }

    @Synchronized
    fun setType(type: CoordinateType) {
        // The same type with an existing delegate is a no-op. A new delegate is built only while
        // the overlay is enabled; else the old one goes, so that enabling builds the new type.
        if (delegate != null && this.type == type) return
        this.type = type
        if (isEnabled()) createDelegate(type) else delegate = null
    }

    /**
     * The value is kept as well as forwarded, so a delegate created later receives it too.
     */
    fun setScale(scale: Float) {
        delegate?.setScale(scale)
        this.scale = scale
    }

    fun setPrecision(precision: Int) {
        delegate?.setPrecision(precision)
        this.precision = precision
    }

    fun setAngle(angle: Float) {
        delegate?.setAngle(angle)
        this.angle = angle
    }

    enum class CoordinateType {

        /**
         * Latitude/Longitude
         */
        LATLON,

        /**
         * UTM, a standard projected coordinate-system
         */
        UTM,

        /**
         * The Military Grid Reference System
         */
        MGRS,

        /**
         * Just use PROJ4 projection to transform the points and display them.
         */
        PROJ4
    }
}
