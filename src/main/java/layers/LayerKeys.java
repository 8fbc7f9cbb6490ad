/*
 * Keeps one SQLite helper per process for the layers database and turns its rows into entries or
 * live layer objects. Schema creation and upgrades are handed to the app's layer provider, whose
 * getDbVersion sets the schema version. All reads go through COLUMNS by position; listLayers feeds
 * the layer lists, addLayer and findLayer return one entry, and loadLayer builds the TiledMapLayer
 * a row describes, which loadLayerAutoSelect falls back from to the first base layer.
 */
package layers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miberen.mapapp.LayerRegistry;
import com.miberen.mapapp.MapApp;
import com.miberen.mapapp.MapLayerProvider;
import com.miberen.mapapp.TileCacheInfo;
import com.miberen.mapapp.TiledMapLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.Logger;

/**
 * The layers database: the table "layers" has a row for each layer the user can pick, the table
 * "layers_meta" the layer version of the default rows. The app's provider writes its base layers and
 * overlays when the database is made ({@link MapLayerProvider#insertDefaultLayers}) and again when
 * an upgrade crosses its layer version ({@link MapLayerProvider#upgradeLayers}); a layer the user
 * adds ({@link #addLayer}) keeps its folder and settings in its row.
 */
public class LayerKeys extends SQLiteOpenHelper {

    /**
     * One row of the layers table.
     */
    public static final class LayerEntry {
        /**
         * Only id, label and crs of a row are carried here; loadLayer reads the other columns
         * straight from the cursor.
         */
        private final long id;
        private final String label;
        private final int epsgCode;

        LayerEntry(long id, String label, int epsgCode) {
            this.id = id;
            this.label = label;
            this.epsgCode = epsgCode;
        }

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public int getEpsgCode() {
            return epsgCode;
        }
    }

    /**
     * Cursors read these by index (0 _id, 1 label, 2 crs, 3 class, 4 user_defined, 5 min_zoom, 6
     * max_zoom, 7 opacity, 8 path, 9 ext, 10 tile_size), so reordering or inserting a name shifts
     * every getX call below.
     */
    private static final String[] COLUMNS = {"_id", "label", "crs", "class", "user_defined", "min_zoom", "max_zoom",
            "opacity", "path", "ext", "tile_size"};

    /**
     * Shared by all callers; built lazily under the class lock in getInstance.
     */
    private static LayerKeys instance;

    private final Context appContext;

    private LayerKeys(Context ctx) {
        // When the provider's version is above the stored one, SQLiteOpenHelper calls onUpgrade on
        // the next open.
        super(ctx, "layers.db", null, MapApp.INSTANCE.getLayerProvider(ctx).getDbVersion());
        appContext = ctx;
    }

    public static synchronized LayerKeys getInstance(Context ctx) {
        // The application context is kept so the static instance never holds an activity alive.
        if (instance == null) instance = new LayerKeys(ctx.getApplicationContext());
        return instance;
    }

    public static LayerKeys create(Context ctx) {
        return getInstance(ctx);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns such as desc, cache_intern and bulkdownload are not read or written in this
        // class; overlay and hidden only filter listLayers.
        db.execSQL("CREATE TABLE layers (_id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, desc TEXT, class TEXT NOT NULL, "
                + "user_defined INTEGER NOT NULL DEFAULT 0, cache_intern INTEGER NOT NULL DEFAULT 0, "
                + "bulkdownload INTEGER NOT NULL DEFAULT 0, min_zoom INTEGER NOT NULL DEFAULT 0, "
                + "max_zoom INTEGER NOT NULL DEFAULT 18, crs INTEGER NOT NULL DEFAULT 3857, uuid TEXT, opacity REAL, "
                + "overlay INTEGER NOT NULL DEFAULT 0, hidden INTEGER NOT NULL DEFAULT 0, path TEXT, ext TEXT, "
                + "tile_size INTEGER NOT NULL DEFAULT 256)");
        db.execSQL("CREATE TABLE layers_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, version INTEGER, time INTEGER)");
        // Defaults are written through the db passed in; calling getWritableDatabase from inside
        // onCreate would fail as a recursive open.
        MapApp.INSTANCE.getLayerProvider(appContext).insertDefaultLayers(appContext, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The provider decides what changes for each pair of old and new versions.
        MapApp.INSTANCE.getLayerProvider(appContext).upgradeLayers(appContext, db, oldVersion, newVersion);
    }

    /**
     * The shown base layers or overlays, in the order they were written. Without the extended
     * overlays, only the basic ones (LayerRegistry's overlay names) and the user's are listed.
     */
    public List<LayerEntry> listLayers(boolean extendedOverlays, boolean overlays) {
        List<LayerEntry> list = new ArrayList<>();
        List<?> basic = LayerRegistry.INSTANCE.getOverlayNames();
        // Only visible rows of the asked kind, sorted by _id, which is insertion order since
        // AUTOINCREMENT ids only grow.
        try (Cursor c = getReadableDatabase().query("layers", COLUMNS, "overlay=? AND hidden=0",
                new String[]{overlays ? "1" : "0"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // Base layers always pass; an overlay passes if extended overlays are wanted, if
                // the user added it, or if its class column is in the basic list. E.g.
                // listLayers(false, true) keeps a user overlay of any class but drops a built-in
                // overlay whose class is missing from getOverlayNames.
                if (!overlays || extendedOverlays || c.getInt(4) == 1 || basic.contains(c.getString(3))) {
                    list.add(new LayerEntry(c.getLong(0), c.getString(1), c.getInt(2)));
                }
            }
        }
        return list;
    }

    /**
     * The row of the layer, or null.
     */
    public LayerEntry findLayer(OverlayDao.LayerId layerId) {
        try (Cursor c = getReadableDatabase().query("layers", COLUMNS, "_id=?",
                new String[]{String.valueOf(layerId.getId())}, null, null, null)) {
            // Null when no row has that id.
            return c.moveToFirst() ? new LayerEntry(c.getLong(0), c.getString(1), c.getInt(2)) : null;
        }
    }

    /**
     * Adds a layer of the user's, whose tiles are in {@code folder}.
     *
     * @return its row, or null if it could not be written
     */
    public LayerEntry addLayer(Context ctx, TiledMapLayer layer, File folder) {
        ContentValues values = new ContentValues();
        values.put("label", layer.getLabel(ctx));
        values.put("class", layer.getClass().getName());
        values.put("user_defined", 1);
        values.put("min_zoom", layer.getMinZoom());
        values.put("max_zoom", layer.getMaxZoom());
        values.put("crs", layer.getCrs());
        values.put("uuid", layer.getUuid());
        values.put("overlay", layer.isOverlay() ? 1 : 0);
        values.put("path", folder.getAbsolutePath());
        values.put("ext", layer.getImageExtension());
        values.put("tile_size", layer.getTileSize());
        // insert returns -1 when the row can't be written; on success the row is read back, so the
        // entry holds what was stored.
        long id = getWritableDatabase().insert("layers", null, values);
        return id < 0 ? null : findLayer(new OverlayDao.LayerId(id));
    }

    /**
     * The layer of the row, made as the provider makes its layers; a user's layer is set up from its
     * row. Null if there is no such row or its class can't be made.
     */
    public TiledMapLayer loadLayer(Context ctx, OverlayDao.LayerId layerId) {
        try (Cursor c = getReadableDatabase().query("layers", COLUMNS, "_id=?",
                new String[]{String.valueOf(layerId.getId())}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            MapLayerProvider provider = MapApp.INSTANCE.getLayerProvider(ctx);
            // The class column names the layer type; an unknown name or a failed instance ends in
            // the catch below.
            TiledMapLayer layer = provider.newLayerInstance(provider.getClassForName(c.getString(3)));
            layer.setId(c.getLong(0));
            // Only user rows are set up from their columns; built-in rows are returned as
            // newLayerInstance made them, apart from id and opacity.
            if (c.getInt(4) == 1) {
                // A TileCacheInfo layer gets only its label and folder; other user layers also get
                // extension, zoom range and tile size from the row.
                layer.initialize(ctx, layer instanceof TileCacheInfo ? new TileCacheInfo.Config(c.getString(1), new File(c.getString(8)), null)
                        : new TiledMapLayer.InitConfig(null, c.getString(1), c.getString(8), c.getString(9),
                        c.getInt(5), c.getInt(6), c.getInt(10), true, false), null);
            }
            // A null opacity leaves the layer's own value; a stored one overrides it.
            if (!c.isNull(7)) layer.setOpacity(c.getFloat(7));
            return layer;
        } catch (Exception e) {
            Logger.INSTANCE.e(e);
            return null;
        }
    }

    /**
     * The layer of the row; if there is none and {@code autoSelect}, the first base layer.
     */
    public TiledMapLayer loadLayerAutoSelect(Context ctx, OverlayDao.LayerId layerId, boolean autoSelect) {
        TiledMapLayer layer = loadLayer(ctx, layerId);
        if (layer == null && autoSelect) {
            // All visible base layers, so the first is the one with the lowest _id.
            List<LayerEntry> base = listLayers(false, false);
            // With no base layers the result stays null.
            if (!base.isEmpty()) layer = loadLayer(ctx, new OverlayDao.LayerId(base.get(0).getId()));
        }
        return layer;
    }
}
