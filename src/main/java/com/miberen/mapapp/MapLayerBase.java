package com.miberen.mapapp;

import java.util.ArrayList;
import java.util.List;

import geo.BoundingBox;

/**
 * Base of the online layers whose tile URLs come from a {@link TileProvider2} (XYZ, WMS, WMTS);
 * the source is made on the first URL (again while it is null). Tiles outside {@link #getBounds()} get no URL.
 */
public class MapLayerBase extends TiledMapLayer {

    /**
     * The layer's id at the layer-URL service ("xxx" for none).
     */
    protected final String layerKey;

    private final List<String> overlayClassNames = new ArrayList<>();
    private TileProvider2 tileSource;

    /**
     * @param typeId    the string resource of the label.
     * @param cacheName the name of the tile cache folder.
     * @param ext       the tile file extension.
     * @param key       the layer's id at the layer-URL service.
     */
    public MapLayerBase(int typeId, String cacheName, String ext, int maxZoom, String key) {
        super(null, typeId, cacheName, ext, maxZoom, 256, true, false);
        layerKey = key;
    }

    /**
     * Makes the layer's tile source; null if it has none (yet).
     */
    public TileProvider2 createTileSource() {
        return null;
    }

    public BoundingBox getBounds() {
        return BoundingBox.world();
    }

    /**
     * Another box of interest (e.g. the region inside wide bounds), or null.
     */
    public BoundingBox getBoundsAlt() {
        return null;
    }

    @Override
    public boolean isTileVisible(long x, long y, int zoom) {
        return isTileInBounds(getBounds(), x, y, zoom);
    }

    @Override
    public String getTileUrl(long x, long y, int zoom) {
        TileProvider2 src = getTileSource();
        return src != null ? src.getTileUrl(x, y, zoom) : null;
    }

    private synchronized TileProvider2 getTileSource() {
        if (tileSource == null) tileSource = createTileSource();
        return tileSource;
    }

    /**
     * The layer's tiles start at this zoom level.
     */
    public void setZoomOffset(int zoomOffset) {
        setMinZoom(zoomOffset);
    }

    /**
     * An overlay layer (by class name) that goes with this layer.
     */
    public void addOverlayClassName(String className) {
        overlayClassNames.add(className);
    }

    public List<String> getOverlayClassNames() {
        return overlayClassNames;
    }
}
