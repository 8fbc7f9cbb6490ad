/*
 * Checks the layer database behind LayerKeys. On creation it holds one default row per base layer
 * (overlay 0) and per overlay (overlay 1) of the provider, matching the provider's order, plus a
 * meta row with the provider's layer version. The test then hides one default, adds a user layer
 * and runs the provider's upgrade from one version below the current one. Finally it checks which
 * rows are listed afterwards and that the user's layer is kept.
 */
package com.miberen.mapapp

import android.content.ContentValues
import android.content.Context
import layers.LayerKeys
import layers.OverlayDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The layers database: the provider's default layers are written when it is made and written again,
 * hidden ones still hidden, by an upgrade across the layer version.
 */
@RunWith(RobolectricTestRunner::class)
class LayerDatabaseTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val provider = MapApp.getLayerProvider(ctx)

    /**
     * Returns the classes of the non-user rows of one kind, in the order the query returns them.
     */
    private fun classes(overlay: Int) = LayerKeys.getInstance(ctx).readableDatabase
        .rawQuery("SELECT class FROM layers WHERE overlay=? AND user_defined=0", arrayOf("$overlay"))
        .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun theDefaultLayersAreWrittenAndAnUpgradeKeepsHiddenOnesHiddenAndTheUsersLayers() {
        // a fresh device: the database that earlier tests of this process opened is not reused
        LayerKeys::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val keys = LayerKeys.getInstance(ctx)
        assertEquals(provider.getBaseLayerClasses().map { it.name }, classes(0))
        assertEquals(provider.getOverlayClasses()!!.map { it.name }, classes(1))
        val db = keys.writableDatabase
        // The Toporama default row must hold a fixed label, uuid and max zoom.
        db.rawQuery("SELECT label, uuid, max_zoom FROM layers WHERE class=?", arrayOf(ToporamaTileCacheInfo::class.java.name)).use {
            it.moveToFirst()
            assertEquals(listOf("Toporama", "44b56ae8-db54-436c-9bee-c844c2d32548", 17), listOf(it.getString(0), it.getString(1), it.getInt(2)))
        }
        assertEquals(provider.getLayerDbVersion(), db.rawQuery("SELECT version FROM layers_meta", null).use { it.moveToFirst(); it.getInt(0) })

        val hidden = CanTopoTileCacheInfo::class.java.name
        // Marks one default hidden directly in the table, before the upgrade runs.
        db.update("layers", ContentValues().apply { put("hidden", 1) }, "class=?", arrayOf(hidden))
        val folder = File(ctx.cacheDir, "tiles").apply { mkdirs() }
        val userLayer = LocalPathTileLayer().apply {
            initialize(ctx, TiledMapLayer.InitConfig("", "My tiles", folder.path, ".png", 3, 12, 256, true, false), null)
        }
        // addLayer gives back the new entry, whose id is used to load the layer again after the
        // upgrade.
        val added = keys.addLayer(ctx, userLayer, folder)!!
        val oldId = keys.listLayers(true, false).first().getId()

        // Starting one below the current version makes the upgrade cross the layer version.
        provider.upgradeLayers(ctx, db, provider.getLayerDbVersion() - 1, provider.getLayerDbVersion())

        val shown = keys.listLayers(true, false)
        assertNotEquals(oldId, shown.first().getId()) // written again
        // With n base classes, n - 1 shown defaults plus the user's layer make n.
        assertEquals(provider.getBaseLayerClasses().size, shown.size) // all but the hidden one, and the user's
        assertTrue(hidden !in shown.map { keys.loadLayer(ctx, OverlayDao.LayerId(it.id))!!.javaClass.name })
        val loaded = keys.loadLayer(ctx, OverlayDao.LayerId(added.getId()))!!
        // The user's label and zoom range of 3 to 12 survive the upgrade.
        assertEquals(listOf("My tiles", 3, 12), listOf(loaded.getLabel(ctx), loaded.getMinZoom(), loaded.getMaxZoom()))
        // only the basic overlays without the extended ones
        assertEquals(LayerRegistry.INSTANCE.overlayNames.size, keys.listLayers(false, true).size)
    }
}
