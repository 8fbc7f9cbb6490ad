/*
 * Identifies a tile by layer, x, y and zoom, and answers where the tile comes from. getUrl asks
 * the layer, while getFile and existsInCache look on disk or in the layer's MBTiles database. The
 * key is built once in the constructor and also serves as toString.
 */
package com.miberen.mapapp;

import android.content.Context;

import java.io.File;

/**
 * One tile of a layer: x, y and zoom. It is both the request and, through its key, the handle of
 * the result in the memory cache.
 */
public class MapTile {
    private final TiledMapLayer layer;
    private final long x;
    private final long y;
    private final int zoom;
    private final String key;

    public MapTile(TiledMapLayer layer, long x, long y, int zoom) {
        this.layer = layer;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        String name = layer.getLocalName();
        // Example: local name "osm", zoom 5, x 10 and y 12 give "osm/5/10/12"; a layer without a
        // local name uses its identity hash instead.
        key = (name != null ? name : String.valueOf(System.identityHashCode(layer))) + "/" + zoom + "/" + x + "/" + y;
    }

    public TiledMapLayer getLayer() {
        return layer;
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * The memory-cache key: the layer's cache name with zoom, x and y.
     */
    public String getKey() {
        return key;
    }

    /**
     * The URL to download the tile from, or null for a tile the layer does not show.
     */
    public String getUrl() {
        // Tiles outside the layer get null without a URL being asked for, and a visible tile may
        // still get null from the layer.
        return layer.isTileVisible(x, y, zoom) ? layer.getTileUrl(x, y, zoom) : null;
    }

    /**
     * The tile's file under the given cache root (or its own absolute path), or null.
     */
    public File getFile(File root) {
        String path = layer.getLocalTilePath(x, y, zoom);
        if (path == null) return null;
        File f = new File(path);
        // An absolute path is used as it is; a relative one needs a root, otherwise the result is
        // null.
        if (f.isAbsolute()) return f;
        return root != null ? new File(root, path) : null;
    }

    /**
     * True if the tile is on disk: a row of the layer's MBTiles database or a tile file.
     */
    public boolean existsInCache(Context ctx, File root) {
        if (layer.getLoadType() == TiledMapLayer.LoadType.MBTile) {
            return new BitmapCache().hasTile(layer.getDatabase(), x, y, zoom);
        }
        File f = getFile(root);
        return f != null && f.exists();
    }

    @Override
    public String toString() {
        return key;
    }
}
