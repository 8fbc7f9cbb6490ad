/*
 * Gives online layers their tile URLs through a lazily built TileProvider2 held under the object
 * lock. getTileUrl builds it via createTileSource when it is null, and onLoadFinished drops it so
 * the next URL uses the new base URL. Subclasses either override createTileSource or rely on
 * UrlProvider, which must load the server for the key before the default source exists. Downloaded
 * bitmaps pass through the registered TileTransformers in order.
 */
package com.miberen.mapapp;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import geo.BoundingBox;
import tiles.TileTransformer;

/**
 * Base of the online layers whose tile URLs come from a {@link TileProvider2} (XYZ, WMS, WMTS);
 * the source is made on the first URL (again while it is null). Tiles outside {@link #getBounds()} get no URL.
 * A layer with a key that makes no source of its own shows the XYZ server that the layer-URL
 * service names for its key ({@link #loadTiles} looks it up).
 */
public class MapLayerBase extends TiledMapLayer implements TileCacheContract {

    /**
     * The layer's id at the layer-URL service ("xxx" for none).
     */
    protected final String layerKey;

    /**
     * The tile arithmetic the layer's sources use.
     */
    protected final TileMath tileMath = new TileMath();

    private final List<String> overlayClassNames = new ArrayList<>();
    private final List<TileTransformer> tileTransformers = new ArrayList<>();
    /**
     * Fetches and holds the base URL for layerKey; the default createTileSource reads it.
     */
    private final UrlProvider<MapLayerBase> urlProvider;
    private TileProvider2 tileSource;
    /**
     * Cached answer of isSourcedByService, null until first asked.
     */
    private Boolean sourcedByService;

    /**
     * @param typeId    the string resource of the label.
     * @param cacheName the name of the tile cache folder.
     * @param ext       the tile file extension.
     * @param key       the layer's id at the layer-URL service.
     */
    public MapLayerBase(int typeId, String cacheName, String ext, int maxZoom, String key) {
        super(null, typeId, cacheName, ext, maxZoom, 256, true, false);
        layerKey = key;
        urlProvider = new UrlProvider<>(this, key, null);
    }

    /**
     * Makes the layer's tile source; null if it has none (yet). The default is the XYZ server of
     * the layer-URL service's answer.
     */
    public TileProvider2 createTileSource() {
        String url = urlProvider.getBaseUrl();
        // Null until the service has answered, so until then getTileUrl gives null and
        // getTileUrlOrEmpty gives an empty string.
        return url != null ? new TileSource.OsmSource(url, getUrlSuffix()) : null;
    }

    /**
     * True if the layer's tiles come from the server that the layer-URL service names.
     */
    private boolean isSourcedByService() {
        if (sourcedByService == null) {
            try {
                // getMethod finds the public method on the runtime class, and its declaring class
                // is MapLayerBase only when no subclass overrides it. Example: a subclass with its
                // own createTileSource gives false, so loadTiles returns true at once.
                sourcedByService = !"xxx".equals(layerKey)
                        && getClass().getMethod("createTileSource").getDeclaringClass() == MapLayerBase.class;
            } catch (NoSuchMethodException e) {
                // Needed for getMethod's checked exception; since createTileSource is public here,
                // the method is always found.
                sourcedByService = false;
            }
        }
        return sourcedByService;
    }

    @Override
    public boolean loadTiles(Context ctx, TileCallback callback) {
        // Layers with their own source have nothing to fetch and report success.
        return !isSourcedByService() || urlProvider.load(ctx, callback);
    }

    @Override
    public boolean isUrlProviderReady() {
        return !isSourcedByService() || urlProvider.isReady();
    }

    @Override
    public String getTileUrlOrEmpty(long tx, long ty, int zoomLevel) {
        String url = getTileUrl(tx, ty, zoomLevel);
        return url != null ? url : "";
    }

    /**
     * A new server URL: the next tile URL makes the source again.
     */
    @Override
    public synchronized void onLoadFinished() {
        // Uses the same lock as getTileSource, so a source is never built and cleared at the same
        // time.
        tileSource = null;
    }

    @Override
    public void onPageLoaded(String url) {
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
        // With the default world bounds, every tile is visible.
        return isTileInBounds(getBounds(), x, y, zoom);
    }

    @Override
    public String getTileUrl(long x, long y, int zoom) {
        TileProvider2 src = getTileSource();
        return src != null ? src.getTileUrl(x, y, zoom) : null;
    }

    private synchronized TileProvider2 getTileSource() {
        // A null result is retried on the next call, so the source appears as soon as the base URL
        // does.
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

    /**
     * Fits each downloaded image onto its tile (see {@link #transformTile}).
     */
    public void addTileTransformer(TileTransformer transformer) {
        tileTransformers.add(transformer);
    }

    @Override
    public Bitmap transformTile(MapTile tile, Bitmap bmp) {
        for (TileTransformer t : tileTransformers) {
            // Each transformer gets the previous one's output; with none registered, the bitmap is
            // returned unchanged.
            bmp = t.transform(bmp, tile.getX(), tile.getY(), tile.getZoom());
        }
        return bmp;
    }
}
