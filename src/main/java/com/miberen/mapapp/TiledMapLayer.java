/*
 * Holds a tile layer's settings and the defaults that subclasses override: URLs in the OSM scheme
 * on a base URL, cache paths under a local name, and tiles read from files or, once a database is
 * set, from MBTiles. A layer is set up either through the protected constructor or from an
 * InitConfig through initialize. prepare then gets it ready, calling the callback at once when
 * loadTiles returns true. reload and clearCache reach the map that shows the layer only through
 * the Runnable it sets with setOnReload.
 */
package com.miberen.mapapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import geo.BoundingBox;

/**
 * Base of every map layer: a grid of 256 px (or {@link #getTileSize()}) tiles in EPSG:3857 that are
 * named by x, y and zoom. A layer gives each tile's URL and local path; the providers
 * ({@link DefaultTileProvider}, {@link TileCacheManager}) load, cache and download the tiles.
 */
public abstract class TiledMapLayer {

    /**
     * What a layer is set up from: by the default-layer code, the layer database or a user's
     * choice (a local folder, a custom WMS service).
     */
    public static class InitConfig {
        private final String baseUrl;
        private final String label;
        private final String cachePath;
        private final String fileExtension;
        private final int minZoom;
        private final int maxZoom;
        private final int tileSize;
        private final boolean cached;

        /**
         * @param baseUrl       the tile server's base URL, or null/"" for none.
         * @param label         the layer's label.
         * @param cachePath     the local cache name, or the folder/file of a local source.
         * @param fileExtension the tile file extension, e.g. ".png".
         * @param userDefined   true for layers the user added.
         * @param cached        true if downloaded tiles are kept on disk.
         */
        public InitConfig(String baseUrl, String label, String cachePath, String fileExtension,
                          int minZoom, int maxZoom, int tileSize, boolean userDefined, boolean cached) {
            // userDefined is taken but not kept. Every other value is copied as given, nulls
            // included.
            this.baseUrl = baseUrl;
            this.label = label;
            this.cachePath = cachePath;
            this.fileExtension = fileExtension;
            this.minZoom = minZoom;
            this.maxZoom = maxZoom;
            this.tileSize = tileSize;
            this.cached = cached;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getLabel() {
            return label;
        }

        public String getCachePath() {
            return cachePath;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        public int getMinZoom() {
            return minZoom;
        }

        public int getMaxZoom() {
            return maxZoom;
        }

        public int getTileSize() {
            return tileSize;
        }

        public boolean isCached() {
            return cached;
        }
    }

    /**
     * Texts that describe a layer: a string resource with its description (source, terms). Whether
     * that text is a notice is passed by some layers; nothing reads it.
     */
    public static class TiledLayerOptions {
        /**
         * Only the resource id is kept; 0 means there is no description, as getDescription checks.
         */
        private final int descResId;

        public TiledLayerOptions(int descResId) {
            this(descResId, false);
        }

        public TiledLayerOptions(int descResId, boolean notice) {
            this.descResId = descResId;
        }

        public int getDescResId() {
            return descResId;
        }
    }

    /**
     * Told when a layer that {@link #prepare(Context, TileCallback) prepares} is ready or failed.
     */
    public interface TileCallback {

        /**
         * msgHeader may be null; prepare passes null when the layer is ready at once.
         */
        void onReady(TiledMapLayer layer, String msgHeader);

        void onError(TiledMapLayer layer, ErrorCode errCode, String msgHeader);

        enum ErrorCode {
            NO_NETWORK,
            LOAD_FAILED
        }
    }

    /**
     * What happens after a failed download: NoRetry layers keep the failure in the memory cache, so
     * the tile is not asked for again.
     */
    public enum RetryMode {
        Retry,
        NoRetry
    }

    /**
     * Where a layer keeps its tiles on disk: tile files, or rows of an MBTiles database.
     */
    public enum LoadType {
        FileSystem,
        MBTile
    }

    /**
     * 0 until setId. The id and uuid change only through their setters.
     */
    private long id;
    private String uuid;
    private String label;
    /**
     * Used only while label is null; 0 means there is no resource.
     */
    private int labelResId;
    private String baseUrl;
    /**
     * Null means the layer has no local tile path, so getLocalTilePath returns null.
     */
    private String localName;
    private String imageExtension;
    private int minZoom;
    private int maxZoom;
    /**
     * 256 unless a constructor, initialize or setTileSize changes it.
     */
    private int tileSize = 256;
    /**
     * Starts true, so a layer allows bulk download unless it is told otherwise.
     */
    private boolean downloadable = true;
    private boolean transparent;
    private boolean overlay;
    private float opacity = 100f;
    private boolean cacheEnabled = true;
    private boolean initializing;
    private String cacheDir;
    private boolean local;
    private boolean offline;
    private RetryMode retryMode = RetryMode.Retry;
    /**
     * Null for file layers. Any non-null database makes getLoadType report MBTile.
     */
    protected SQLiteDatabase database;

    /**
     * Leaves every field at its default until initialize: label, URL and local name null, and both
     * zoom levels 0.
     */
    protected TiledMapLayer() {
    }

    /**
     * @param baseUrl      the tile server's base URL, or null/"" when the layer builds URLs itself.
     * @param labelResId   the string resource of the label.
     * @param localName    the name of the layer's tile cache folder.
     * @param ext          the tile file extension.
     * @param downloadable whether tiles may be bulk downloaded.
     */
    protected TiledMapLayer(String baseUrl, int labelResId, String localName, String ext, int maxZoom,
                            int tileSize, boolean downloadable, boolean transparent) {
        // minZoom stays 0 here, and since label stays null, getLabel falls back to labelResId.
        this.baseUrl = baseUrl;
        this.labelResId = labelResId;
        this.localName = localName;
        this.imageExtension = ext;
        this.maxZoom = maxZoom;
        this.tileSize = tileSize;
        this.downloadable = downloadable;
        this.transparent = transparent;
    }

    /**
     * Takes the settings of the given config.
     *
     * @param reporter told about problems with the config; may be null.
     */
    public void initialize(Context ctx, InitConfig initConfig, ErrorReporter reporter) {
        // Every value is overwritten, nulls included. The id, uuid, transparent and overlay flags
        // and the retry mode keep their earlier values, and a non-null label from the config then
        // wins over labelResId in getLabel.
        baseUrl = initConfig.getBaseUrl();
        label = initConfig.getLabel();
        localName = initConfig.getCachePath();
        imageExtension = initConfig.getFileExtension();
        minZoom = initConfig.getMinZoom();
        maxZoom = initConfig.getMaxZoom();
        tileSize = initConfig.getTileSize();
        // The config's cached flag becomes cacheEnabled.
        cacheEnabled = initConfig.isCached();
    }

    /**
     * Gets the layer ready (e.g. fetches its server's URL) and then tells the callback.
     */
    public void prepare(Context ctx, TileCallback callback) {
        // When loadTiles returns false, prepare calls nothing; the callback is left to the loading
        // code.
        if (loadTiles(ctx, callback)) {
            callback.onReady(this, null);
        }
    }

    /**
     * The preparing step of {@link #prepare}: true if the layer is ready now; false if it loads
     * and calls the callback itself when done.
     */
    public boolean loadTiles(Context ctx, TileCallback callback) {
        // The base layer needs no loading, so prepare reports it ready at once.
        return true;
    }

    /**
     * The tile's URL, or null if it has none. The default is the OSM scheme on the base URL:
     * base/z/x/y plus the extension.
     */
    public String getTileUrl(long x, long y, int zoom) {
        // Null and empty are treated alike, so a layer without a server gives no URL.
        if (baseUrl == null || baseUrl.isEmpty()) return null;
        // A new OsmSource is made on every call, so a changed base URL or extension takes effect
        // at once.
        return new TileSource.OsmSource(baseUrl, getUrlSuffix()).getTileUrl(x, y, zoom);
    }

    /**
     * A second server's URL for the tile, or null.
     */
    public String getFallbackTileUrl(long x, long y, int zoom) {
        return null;
    }

    /**
     * The tile's file path: relative to the cache root (localName/z/x/y.ext), or absolute for a
     * local source.
     */
    public String getLocalTilePath(long x, long y, int zoom) {
        if (localName == null) return null;
        // The appended slash makes the local name a folder in front of the path that the builder
        // adds.
        return new util.TilePathBuilders.Standard(localName + "/", imageExtension).buildPath(x, y, zoom);
    }

    /**
     * Whether the layer shows the tile at all; a tile outside gets no URL.
     */
    public boolean isTileVisible(long x, long y, int zoom) {
        return true;
    }

    /**
     * True if the tile's box overlaps the given bounds (more than on an edge).
     */
    protected boolean isTileInBounds(BoundingBox b, long x, long y, int zoom) {
        TileMath tm = new TileMath();
        // Tile rows grow southwards, so row y gives the north edge and row y + 1 the south edge.
        double north = tm.tileIndexToLat(y, zoom, 256);
        double south = tm.tileIndexToLat(y + 1, zoom, 256);
        double west = tm.tileIndexToLon(x, zoom, 256);
        double east = tm.tileIndexToLon(x + 1, zoom, 256);
        // Example: bounds with south 10 and north 20 against a tile spanning latitudes 20 to 30
        // share only an edge; b.getNorth() > south is 20 > 20, which is false, so the tile is out.
        return b.getSouth() < north && b.getNorth() > south && b.getWest() < east && b.getEast() > west;
    }

    /**
     * The job that loads a cached tile into the memory cache; the default reads the tile file.
     */
    public TileDrawer createTileJob(MapTile tile) {
        return new CachedTileLoadJob(tile);
    }

    /**
     * The downloaded image as the tile shows it; a layer whose server draws another projection fits
     * it here.
     */
    public Bitmap transformTile(MapTile tile, Bitmap bmp) {
        // The image is returned unchanged by default.
        return bmp;
    }

    /**
     * The renderer of layers that draw their tiles themselves, else null.
     */
    public DownloadController getRenderer(Context ctx) {
        // With null, a TileRenderJob for the layer reports RetrieveFail.
        return null;
    }

    public boolean needsRendering() {
        // TileCacheInfo overrides this to return true.
        return false;
    }

    public boolean supportsParallelRendering() {
        return false;
    }

    /**
     * Called before each tile request; layers that need request state set it up here.
     */
    public void prepareRequest() {
    }

    /**
     * The image asset shown for tiles outside the layer, or null.
     */
    public String getAssetPath() {
        return null;
    }

    public LoadType getLoadType() {
        // Decided by the database field alone: setting a database switches the layer to MBTiles
        // reads.
        return database != null ? LoadType.MBTile : LoadType.FileSystem;
    }

    /**
     * The places looked at, in order, for a cached tile.
     */
    public Iterable<LoadType> getLoadTypes() {
        // Only one place by default; an override may list several, tried in order.
        return Collections.singletonList(getLoadType());
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public String getLabel(Context ctx) {
        // An explicit label wins, then the resource. With neither, the label is null.
        if (label != null) return label;
        return labelResId != 0 ? ctx.getString(labelResId) : null;
    }

    public String getDescription(Context ctx) {
        TiledLayerOptions options = getLayerOptions(ctx);
        // Null when there are no options or their id is 0. The base layer has no options, so its
        // description is null.
        return options != null && options.getDescResId() != 0 ? ctx.getString(options.getDescResId()) : null;
    }

    public TiledLayerOptions getLayerOptions(Context ctx) {
        return null;
    }

    public List<Attributions.Attribution> getAttributions(Context ctx) {
        return Collections.emptyList();
    }

    public View createAttributionView(Context ctx, ViewGroup container, LayoutInflater inflater) {
        return null;
    }

    /**
     * The overlay and legend items that describe the layer, or null.
     */
    public List<?> createOverlays(Context ctx) {
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getLocalName() {
        return localName;
    }

    public String getImageExtension() {
        return imageExtension;
    }

    public void setImageExtension(String ext) {
        imageExtension = ext;
    }

    /**
     * Appended to tile URLs: the image extension.
     */
    public String getUrlSuffix() {
        // Never null: a missing extension gives an empty suffix.
        return imageExtension != null ? imageExtension : "";
    }

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public int getCrs() {
        return 3857;
    }

    public boolean supportsBulkDownload() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    /**
     * Overlays can be drawn with an opacity.
     */
    public boolean hasOpacity() {
        // Tied to the overlay flag: a base layer has no opacity, whatever value getOpacity holds.
        return overlay;
    }

    /**
     * Percent.
     */
    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Whether downloaded tiles are kept on disk.
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * True if the tiles go to the app's own cache folder instead of the cache root.
     */
    public boolean isCacheIntern() {
        // The base layer keeps its tiles under the cache root. TileExecutor and MapTileExecutor
        // pick the root by this flag.
        return false;
    }

    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isEnabled() {
        // Always true in the base layer.
        return true;
    }

    public boolean isLoaded() {
        // Always true in the base layer.
        return true;
    }

    public RetryMode getRetryMode() {
        // Retry unless set otherwise.
        return retryMode;
    }

    public void setRetryMode(RetryMode retryMode) {
        this.retryMode = retryMode;
    }

    public boolean isSslEnabled() {
        return false;
    }

    /**
     * Null until a map view sets it. While it is null, reload and clearCache do nothing.
     */
    private Runnable onReload;

    /**
     * Set by the map view that shows the layer: how it fetches the layer's tiles again.
     */
    public void setOnReload(Runnable onReload) {
        this.onReload = onReload;
    }

    /**
     * Has the map that shows the layer fetch its tiles again, those that failed included.
     */
    public void reload() {
        // Runs on the caller's thread.
        if (onReload != null) onReload.run();
    }

    /**
     * Has the map that shows the layer drop the layer's cached tiles, so they are asked for again.
     */
    public void clearCache() {
        // The base layer deletes nothing itself; it only runs the map's reload hook.
        reload();
    }
}
