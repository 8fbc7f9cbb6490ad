/*
 * Checks that the layer details activity shows the label and description of the stored layer whose
 * id it is given. It also checks that CitiesDatabase replaces an older device database with the
 * shipped asset, then counts its cities and exports them as GPX.
 */
package com.miberen.mapapp

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import layers.LayerKeys
import layers.OverlayDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The layer details screen and the cities database.
 */
@RunWith(RobolectricTestRunner::class)
class LayerDetailsAndCitiesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun theDetailsScreenShowsTheStoredLayersNameAndDescription() {
        val keys = LayerKeys.getInstance(ctx)
        // Finds the stored row that loads as a ToporamaTileCacheInfo; its id goes in the layerId
        // extra.
        val entry = keys.listLayers(true, false).first { keys.loadLayer(ctx, OverlayDao.LayerId(it.id)) is ToporamaTileCacheInfo }
        val intent = Intent(ctx, ManageLayerDetailsFragmentActivity::class.java).putExtra("layerId", entry.id)
        val act = Robolectric.buildActivity(ManageLayerDetailsFragmentActivity::class.java, intent).setup().get()
        // A fresh instance supplies the expected label and description independently of the
        // screen.
        val layer = ToporamaTileCacheInfo()
        assertEquals(layer.getLabel(ctx), act.findViewById<TextView>(R.id.tv_layer_name).text.toString())
        assertEquals(layer.getDescription(ctx), act.findViewById<TextView>(R.id.tv_layer_desc).text.toString())
    }

    @Test
    fun theCitiesAreCountedAndExportedAsGpx() {
        // The asset is copied out and read directly, so the expected labels do not come through
        // CitiesDatabase.
        val shipped = tmp.newFile("cities.db").apply { ctx.assets.open("cities.db").use { i -> outputStream().use { i.copyTo(it) } } }
        val labels = SQLiteDatabase.openDatabase(shipped.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT label FROM cities", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        }
        // an older database of the device (a lower version, no cities) is replaced by the shipped one
        ctx.getDatabasePath("cities.db").apply { parentFile!!.mkdirs() }.let { f ->
            SQLiteDatabase.openOrCreateDatabase(f, null).use { it.execSQL("CREATE TABLE cities (label TEXT, lat REAL, lon REAL)"); it.version = 1 }
        }
        // Clears the value CitiesDatabase holds so that getInstance opens the database again and
        // meets the older file. Without this, an instance made by an earlier test of the process
        // would be reused.
        LazyValue::class.java.getDeclaredField("value").apply { isAccessible = true }.set(CitiesDatabase, null)
        val cities = CitiesDatabase.getInstance(ctx)
        assertEquals(labels.size.toLong(), cities.countCities())
        val gpx = cities.exportCitiesGpx(ctx, tmp.newFolder("out")).readText()
        // There must be one wpt element per city, and every label must appear in the file.
        assertEquals(labels.size, Regex("<wpt ").findAll(gpx).count())
        labels.forEach { assertTrue(it, gpx.contains(it)) }
    }
}
