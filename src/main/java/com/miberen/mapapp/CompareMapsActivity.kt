/*
 * Shows one map view with a base layer and a compare layer drawn over it, and a seekbar that sets
 * how opaque the compare layer is. Layers are picked in a drawer fragment: tab 0 is for the base
 * layer and tab 1 for the compare layer. showBaseLayer and showCompareLayer are the public ways to
 * switch layers. On a first start, the map position, zoom, scale and base layer come from the
 * default shared preferences. After recreation they come from the bundle that onSaveInstanceState
 * wrote, which also brings back the compare layer. Every loaded layer goes through prepared, which
 * redraws the map once the layer is ready. Most map view callbacks are left empty.
 */
package com.miberen.mapapp

import layers.LayerKeys
import layers.OverlayDao
import projection.Projection
import geo.GeoPoint
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.miberen.mapapp.ui.UiFeatures
import com.miberen.mapapp.view.WideSeekbar
import kotlin.math.max
import kotlin.math.min

/**
 * Simple activity to compare two maps on the same screen
 *
 */
class CompareMapsActivity : AppCompatActivity(), TileMapViewCallback {

    lateinit var mapView: ScreenTileMapView2
    private lateinit var viewSwitcherOpacity: ViewSwitcher
    private lateinit var sbOpacity: WideSeekbar
    private lateinit var tvLayerBase: TextView
    private var baseLayer: TiledMapLayer? = null

    /**
     * Percent opacity for the compare layer: 50 at start, then kept between 10 and 100 by the
     * seekbar listener. Each newly shown compare layer is given this value.
     */
    private var opacity: Float = 50f
    private lateinit var tvLayerCompare: TextView
    private var compareLayer: TiledMapLayer? = null

    private lateinit var layerMan: LayerKeys
    private lateinit var selectMapsTabsFragment: CompareMapsSelectMapsTabsFragment
    private lateinit var drawerLayout: DrawerLayout

    /**
     * Read from the preferences only on a first start; after recreation it stays 1, so
     * onMapSettingsClick applies nothing.
     */
    private var baseScale = 1f
    
    /**
     * The map view callbacks from here on do nothing; the ones that return a Boolean return false.
     */
    override fun onOverzoomFactorChanged(overzoomFactor: Float) {
    }

    override fun onProjectionChanged(newProjection: Projection) {
    }

    override fun onHeadingChanged(heading: Float) {
    }

    override fun onDrag(x: Float, y: Float): Boolean {
        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return false
    }

    override fun onZoomChanged(newZoomLevel: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        @Suppress("DEPRECATION")
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        // Below API 30 the deprecated fullscreen flag is used; newer versions skip it.
        if(Build.VERSION.SDK_INT < 30) {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        setContentView(ResourceIdsPrimary.activityCompareMaps)

        if (UiFeatures.useEdgeToEdge()) {
            val rootView = findViewById<LinearLayout>(ViewIds.rootLayout)
            UiFeatures.applyEdgeToEdge(rootView)

            enableEdgeToEdge()
        }

        // The cast throws ClassCastException if the fragment under fragSelectMaps has another
        // type.
        selectMapsTabsFragment =
            supportFragmentManager.findFragmentById(ViewIds.fragSelectMaps) as CompareMapsSelectMapsTabsFragment
        drawerLayout = findViewById(ViewIds.drawerLayout)

        mapView = findViewById(ViewIds.mapView)

        viewSwitcherOpacity = findViewById(ViewIds.viewSwitcherOpacity)
        sbOpacity = findViewById(ViewIds.sbOpacity)
        val valueMapper = WideSeekbar.RangeValueMapper()
        sbOpacity.setValueMapper(valueMapper)
        // Clamps the value to 10..100 and stores it even when no compare layer is shown, so a
        // layer picked later gets it. Example: a value of 5 becomes 10, alpha 0.1, so the compare
        // label gets alpha 0.1 and the base label 0.9.
        valueMapper.setValueListener(object : WideSeekbar.ValueListener<Float> {
            override fun onValueChanged(value: Float, fromUser: Boolean) {
                val op = max(10f, min(100f, value))
                val alpha = op / 100f

                opacity = op
                if (compareLayer != null) {
                    tvLayerCompare.alpha = alpha
                    tvLayerBase.alpha = 1f - alpha

                    compareLayer?.opacity = opacity
                    mapView.redraw()
                }
            }
        })
        tvLayerBase = findViewById(ViewIds.tvLayerBase)
        tvLayerBase.setOnClickListener { onBaseLayerClick(it) }
        tvLayerCompare = findViewById(ViewIds.tvLayerCompare)
        tvLayerCompare.setText(ResourceIdsSecondary.selectCompareMap)
        tvLayerCompare.setOnClickListener { onCompareLayerClick(it) }

        val buttonOpenLayer: Button = findViewById(ViewIds.btSelectCompareMap)
        buttonOpenLayer.setOnClickListener { onOpenLayerClick(it) }

        layerMan = LayerKeys.create(this)
        if (savedInstanceState == null) {
            // Restore the map position and the base layer from the preferences.
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // -1 stands for no saved layer id.
            val layerId = prefs.getLong("map.layer.id", -1)

            // Latitude and longitude are stored as E6 integers; both default to 0, and the zoom
            // defaults to 0 as well.
            val centerLat = GeoPoint.fromE6(prefs.getInt("map.lat", 0))
            val centerLon = GeoPoint.fromE6(prefs.getInt("map.lon", 0))
            val startZoom = prefs.getInt("map.zoom", 0)
            baseScale = prefs.getFloat("map.scale", 1f)

            mapView.setPinchRotate(8, prefs.getBoolean("cb_map_pinch_rotate", true))

            // loadLayerAutoSelect may give null; prepared passes null through, so initMap can
            // receive a null base layer.
            baseLayer = prepared(layerMan.loadLayerAutoSelect(this, OverlayDao.LayerId(layerId), true))
            mapView.initMap(
                this,
                ActivityHelper.getRootDir(this),
                baseLayer,
                this,
                centerLat,
                centerLon,
                startZoom
            )
        } else {
            // Reads the keys that onSaveInstanceState writes below.
            val startPos = savedInstanceState.getParcelable<MapPosition>("state_map")
            val layerId = savedInstanceState.getLong("map0_id", -1)
            val compareLayerId = savedInstanceState.getLong("map1_id", -1)

            // With no saved position, the activity stops with IllegalStateException.
            if (startPos == null) {
                throw IllegalStateException()
            }

            baseLayer = prepared(layerMan.loadLayerAutoSelect(this, OverlayDao.LayerId(layerId), true))
            // The restore path calls startDownload with the saved center and zoom, whereas a first
            // start calls initMap.
            mapView.startDownload(
                this,
                ActivityHelper.getRootDir(this),
                baseLayer,
                this,
                startPos.getMapCenter(),
                startPos.getZoomLevel()
            )

            // The compare layer is restored only when an id was saved and the layer can still be
            // found.
            if (compareLayerId != -1L) {
                layerMan.findLayer(OverlayDao.LayerId(compareLayerId))?.let {
                    showCompareLayer(it)
                }
            }
        }

        // When there is no base layer, the label is set to null.
        tvLayerBase.text = baseLayer?.getLabel(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // A missing layer is saved as -1, which onCreate reads as no layer.
        outState.putParcelable("state_map", MapPosition.CREATOR.fromMapView(mapView))
        outState.putLong("map0_id", baseLayer?.getId() ?: -1L)
        outState.putLong("map1_id", compareLayer?.getId() ?: -1L)
    }

    override fun onTouchDown(event: MotionEvent) {
    }

    /**
     * Opens the compare tab with a hint; a stored scale is applied only when it is greater than 1.
     */
    override fun onMapSettingsClick(view: LayerSelection) {
        selectMapsTabsFragment.selectTab(1)
        selectMapsTabsFragment.showHint(getString(ResourceIdsSecondary.selectCompareMap))
        drawerLayout.openDrawer(Gravity.RIGHT)

        if(baseScale > 1f) {
            mapView.baseScale = baseScale
            mapView.redraw()
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return false
    }

    /**
     * If the layer cannot be loaded, the current base layer and its label stay as they were.
     */
    fun showBaseLayer(layerInfo: LayerKeys.LayerEntry) {
        val layer = prepared(layerMan.loadLayer(this, OverlayDao.LayerId(layerInfo.id)))
        if (layer != null) {
            mapView.setTiledMapLayer(layer)
            mapView.redraw()

            tvLayerBase.text = layer.getLabel(this)

            baseLayer = layer
        }
    }

    /**
     * Opacity is set before the layer becomes the overlay, so its first draw already uses the
     * seekbar value. Afterwards the opacity switcher shows its second child.
     */
    fun showCompareLayer(layerInfo: LayerKeys.LayerEntry) {
        val layer = prepared(layerMan.loadLayer(this, OverlayDao.LayerId(layerInfo.id)))
        if (layer != null) {
            layer.opacity = opacity

            mapView.setTiledOverlay(layer)
            mapView.redraw()

            tvLayerCompare.text = layer.getLabel(this)

            this.compareLayer = layer

            viewSwitcherOpacity.displayedChild = 1
        }
    }

    /**
     * Gets [layer] ready (its tile server's URL may be looked up first) and redraws the map then; a
     * layer that fails to get ready tells why.
     */
    private fun prepared(layer: TiledMapLayer?) = layer?.also {
        it.prepare(this, object : TiledMapLayer.TileCallback {
            override fun onReady(layer: TiledMapLayer, msgHeader: String?) = mapView.redraw()

            override fun onError(layer: TiledMapLayer, errCode: TiledMapLayer.TileCallback.ErrorCode, msgHeader: String?) {
                // The error code is not used. No toast is shown once the activity is destroyed or
                // when there is no header text.
                if (!isDestroyed && msgHeader != null) Toast.makeText(this@CompareMapsActivity, msgHeader, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Tab 0 selects the base layer; the two handlers below both open tab 1, the compare layer tab.
     */
    private fun onBaseLayerClick(view: View) {
        selectMapsTabsFragment.selectTab(0)
        drawerLayout.openDrawer(Gravity.RIGHT)
    }

    private fun onCompareLayerClick(view: View) {
        selectMapsTabsFragment.selectTab(1)
        drawerLayout.openDrawer(Gravity.RIGHT)
    }

    private fun onOpenLayerClick(view: View) {
        selectMapsTabsFragment.selectTab(1)
        drawerLayout.openDrawer(Gravity.RIGHT)
    }

    companion object
}
