/*
 * Tests LayerSet against a real ScreenTileMapView2 drawn in Robolectric's native graphics mode, so
 * overlay pixels can be read back. Each test takes overlays from a LayerSet by integer type and
 * changes the preferences or databases they follow. It idles the main looper, draws the view onto
 * a white bitmap, and checks colours at screen points from geoToScreen. Every LayerSet made is
 * recorded so that tearDown destroys it.
 */
package com.miberen.mapapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.map.overlay.BoundingBoxOverlay
import app.map.overlay.LocationSource
import app.map.overlay.TrackOverlay
import db.TrackDatabase
import db.WaypointDatabase
import geo.BoundingBox
import geo.GeoPoint
import geo.ScreenPointF
import model.ExportJob
import model.LineItem
import model.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import overlay.GotoOverlay
import overlays.WaypointOverlay

/**
 * LayerSet's overlays on a 512 x 512 map view at zoom 2 centred on 0, 0 (1024 pixels around the
 * world), drawn over white.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayerSetTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
    private val sets = ArrayList<LayerSet>()
    /**
     * view must exist before set is built on it, and field initializers run in order.
     */
    private val view = newView()
    private val set = layerSet(view, OverlayHolder())
    /**
     * p is the one point that pt writes into and returns, so a result must be read before pt is
     * called again; the waypoint test reads p.y straight after pt for this reason.
     */
    private val p = ScreenPointF()

    /**
     * Sets made for a second view are recorded too, so tearDown destroys them as well.
     */
    private fun layerSet(v: ScreenTileMapView2, holder: OverlayHolder?) = LayerSet(ctx, v, holder).also { sets.add(it) }

    @After
    fun tearDown() = sets.forEach { it.onDestroy() }

    private fun newView() = ScreenTileMapView2(ctx).apply {
        // At zoom 2 the world is 1024 pixels around, and centred on 0, 0 the 512-pixel view spans
        // longitude -90 to 90. Longitude 45 therefore lands at x 256 + 45/360 × 1024 = 384.
        initMap(ctx, ctx.cacheDir, null, object : TileMapViewCallback {}, 0.0, 0.0, 2)
        // Measuring and laying out at exactly 512 by 512 gives the view its size before anything
        // is drawn.
        measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
        layout(0, 0, 512, 512)
    }

    private fun render(v: ScreenTileMapView2 = view): Bitmap {
        // Idling runs posted work, such as updates after a preference or database change, before
        // the view is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        return Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).also { it.eraseColor(Color.WHITE); v.draw(Canvas(it)) }
    }

    private fun pt(lat: Double, lon: Double): ScreenPointF = p.also { view.geoToScreen(lat, lon, it, true) }

    /**
     * The screen point is truncated to whole pixels.
     */
    private fun Bitmap.at(lat: Double, lon: Double): Int = pt(lat, lon).let { getPixel(it.x.toInt(), it.y.toInt()) }

    private fun colour(id: Int) = ContextCompat.getColor(ctx, id)

    /**
     * An overlay may sit in either list, so membership checks look at both.
     */
    private fun all(v: ScreenTileMapView2) = v.getMapOverlays() + v.getViewOverlays()

    @Test
    fun everyTypeIsMadeOnDemandAddedHiddenRemovedAndRestoredAfterRecreation() {
        val types = listOf(1, 2, 3, 5, 6, 7, 9, 10, 11, 12, 14, 15, 24, 25, 26, 27, 28, 29, 30, 31, 101, 102, 103, 104, 105)
        val holder = OverlayHolder()
        val set = layerSet(view, holder)
        // Each type is made on its first request, and the same instance comes back on the second;
        // it must then be on the view.
        val made = types.associateWith { t -> set.getOverlay(t)!!.also { assertSame(it, set.getOverlay(t)); assertTrue("$t", it in all(view)) } }
        render()

        val state = Bundle().also { set.saveState(it) }
        // the crosshair and the direction are fixed, the surface is not kept; 26 and 31 have no saved type
        val saved = types - listOf(1, 11, 26, 31, 101)
        // The list is sorted before comparing, so only the set of saved types matters.
        assertEquals(saved, state.getIntegerArrayList("overlays")!!.sorted())

        val view2 = newView()
        val set2 = layerSet(view2, holder)
        set2.restoreState(ctx, state)
        // After restore every saved type is on the new view, and type 27 is the very object the
        // first set made.
        for (t in saved) assertTrue("$t", set2.getOverlay(t) in all(view2))
        assertSame(made[27], set2.getOverlay(27))
        render(view2)

        for ((t, o) in made) {
            set.setOverlayEnabled(o, false)
            // Disabling may either hide the overlay or take it off the view; both pass.
            assertTrue("$t", !o.isVisible || o !in all(view))
            set.removeOverlay(t)
            assertFalse("$t", o in all(view))
            assertFalse("$t", set.isOverlayActive(t))
        }
        // Once every type is removed, neither list holds anything.
        assertTrue(all(view).isEmpty())
    }

    @Test
    fun crosshairIsAtTheCentreAndTheBoxOutlinedOrMasked() {
        set.getOverlay(1)
        // (240, 256) lies on the horizontal line through the centre, 16 pixels left of it.
        assertEquals(colour(common.CommonColorRes.crosshair_color), render().getPixel(240, 256))

        val m = TileMath()
        val box = set.getOverlay(15) as BoundingBoxOverlay
        // Of the 1024-pixel world, pixel 384 is 128 on screen and pixel 640 is 384. The values
        // passed are the box's north latitude, east longitude, south latitude and west longitude.
        box.setBbox(BoundingBox(m.tileYToLat(384.0, 2, 256), m.tileXToLon(640.0, 2, 256), m.tileYToLat(640.0, 2, 256), m.tileXToLon(384.0, 2, 256)))
        // the box runs from (128, 128) to (384, 384)
        assertEquals(0xff3333cc.toInt(), render().getPixel(300, 128))
        box.mode = BoundingBoxOverlay.DrawMode.MASK
        val masked = render()
        // In mask mode a point outside the box is shaded so that its red channel falls in 150 to
        // 156, while a point inside stays white.
        assertTrue(Color.red(masked.getPixel(50, 450)) in 150..156)
        assertEquals(Color.WHITE, masked.getPixel(300, 300))
        assertEquals("BBox", set.getOverlayLabel(ctx, box))
    }

    @Test
    fun waypointsOfTheDatabaseAreDrawnWithTheirLabelsAndFollowItsChanges() {
        val db = WaypointDatabase.getInstance(ctx)
        // Emptying the table first keeps the count in the label at 1.
        db.deleteWaypoints(db.getWaypoints().map { it.id }.toLongArray())
        val camp = ExportJob("Camp", 20.0, 45.0, 0L)
        db.storeWaypoint(camp)
        val o = set.getOverlay(2) as WaypointOverlay
        val wpColour = colour(R.color.waypoint_color)
        var bmp = render()
        assertEquals(wpColour, bmp.at(20.0, 45.0))
        // the label's text is dark, right of the dot
        val x = pt(20.0, 45.0).x.toInt()
        val y = p.y.toInt()
        // Searches a 68 by 40 pixel patch to the right of the dot for any pixel with red below
        // 100.
        assertTrue((x + 12 until x + 80).any { i -> (y - 20 until y + 20).any { j -> Color.red(bmp.getPixel(i, j)) < 100 } })
        assertEquals("Waypoints (1)", set.getOverlayLabel(ctx, o))

        // Storing with camp's id updates the same waypoint, so the dot moves and its old spot
        // turns white.
        db.storeWaypoint(ExportJob("Camp", -30.0, -60.0, 0L).apply { id = camp.id })
        bmp = render()
        assertEquals(wpColour, bmp.at(-30.0, -60.0))
        assertEquals(Color.WHITE, bmp.at(20.0, 45.0))

        db.deleteWaypoints(longArrayOf(camp.id))
        // Deleting the waypoint in the database also empties the overlay.
        assertEquals(0, o.getWaypointCount())
    }

    @Test
    fun trackIsDrawnInItsColourAndWidthFollowsItsPreferenceAndComesBack() {
        val tracks = TrackDatabase.getInstance(ctx)
        // The line runs from longitude -45 to 45 on the equator, which is x 256 ± 128 at y 256.
        val track = Track(name = "T").apply { getLines().add(LineItem(null, listOf(GeoPoint(0.0, -45.0), GeoPoint(0.0, 45.0)))) }
        tracks.storeTrack(track)
        val o = set.getOverlay(3) as TrackOverlay
        o.addTrack(track, LayerSet.trackColorForIndex(prefs, ctx, 0))
        // the line runs along y 256 from x 128 to 384, 4 pixels wide
        var bmp = render()
        // Rows 254 and 257 fall inside the 4-pixel line, and row 260 falls outside it.
        assertEquals(colour(ColorIds.track_default), bmp.getPixel(300, 254))
        assertEquals(colour(ColorIds.track_default), bmp.getPixel(300, 257))
        assertEquals(Color.WHITE, bmp.getPixel(300, 260))
        assertEquals("Track", set.getOverlayLabel(ctx, o))

        // commit writes at once, so the next render already sees green.
        prefs.edit().putInt("pref_track_style_color", Color.GREEN).commit()
        assertEquals(Color.GREEN, render().getPixel(200, 256))
        set.setOverlayEnabled(o, false)
        assertEquals(Color.WHITE, render().getPixel(200, 256))
        set.setOverlayEnabled(o, true)
        assertEquals(Color.GREEN, render().getPixel(200, 256))

        val state = Bundle().also { set.saveState(it) }
        val view2 = newView()
        // Restored without a holder, the new set still draws the track in green.
        layerSet(view2, null).restoreState(ctx, state)
        assertEquals(Color.GREEN, render(view2).getPixel(200, 256))

        // Deleting the track empties the overlay and removes the line from the drawing.
        tracks.deleteTrack(track.id)
        assertEquals(0, o.getTrackCount())
        assertEquals(Color.WHITE, render().getPixel(200, 256))
    }

    @Test
    fun gridLinesLieOnRoundDegreesAndTakeTheirStyle() {
        set.getOverlay(12)
        // Set before the first render, so the first drawing already uses the wide style.
        prefs.edit().putString("pref_gridoverlay_line_width", "wide").commit()
        val grey = colour(StringIds.graticule_line_color)
        // 180 degrees across the view: a line each 50 degrees, 3 pixels wide
        var bmp = render()
        // There is a meridian at 0 and one at 50, but none at 25. (100, 256) lies on the equator's
        // line.
        assertEquals(grey, bmp.at(-40.0, 0.0))
        assertEquals(grey, bmp.getPixel(100, 256))
        assertEquals(grey, bmp.at(-40.0, 50.0))
        assertEquals(Color.WHITE, bmp.at(-40.0, 25.0))

        prefs.edit().putInt("pref_gridoverlay_line_color", Color.RED).commit()
        bmp = render()
        // The colour preference reaches every line, here the meridian at -50.
        assertEquals(Color.RED, bmp.at(-40.0, -50.0))
        assertEquals("Grid", set.getOverlayLabel(ctx, set.getOverlay(12)))

        // a coordinate overlay whose type changes while disabled shows the new type once enabled
        val coords = CoordinateOverlay(ctx, CoordinateOverlay.CoordinateType.LATLON)
        coords.setType(CoordinateOverlay.CoordinateType.UTM)
        coords.setEnabled(true)
        assertEquals(ctx.getString(R.string.grid_utm), coords.getLabel(ctx))
    }

    @Test
    fun locationLiveTrackAndGoToFollowTheFedLocations() {
        fun loc(lat: Double, lon: Double) = Location("gps").apply { latitude = lat; longitude = lon }
        set.getOverlay(5)
        set.getOverlay(7)
        (set.getOverlay(7) as GotoOverlay).setGoto(GeoPoint(-30.0, 60.0), "Home")
        // Two fixes along latitude 30, at -60 and then at 0. The location is drawn at the last fix
        // and the live track between the two, so (30, -30) lies on the track.
        set.updateLocation(loc(30.0, -60.0), null, true)
        set.updateLocation(loc(30.0, 0.0), geo.LocationFix(30.0, 0.0, 0L), true)
        val bmp = render()
        assertEquals(colour(R.color.location_overlay_color), bmp.at(30.0, 0.0))
        assertEquals(colour(R.color.live_track_color), bmp.at(30.0, -30.0))
        // The go-to target is drawn in the track-end marker's colour.
        assertEquals(icons.MarkerIcon.TrackEnd.color, bmp.at(-30.0, 60.0))

        prefs.edit().putInt("pref_live_track_style_color", Color.BLUE).commit()
        assertEquals(Color.BLUE, render().at(30.0, -30.0))
        prefs.edit().putBoolean("pref_live_track_style_type_bc", true).commit()
        // Turning this preference on makes type 5 come back as a LiveTrackLineStyle.
        assertTrue(set.getOverlay(5) is LiveTrackLineStyle)
        // no tracking and no go-to target left: their overlays leave the map
        set.updateTrackingOverlays(null, 0, 0)
        assertFalse(set.isOverlayActive(5) || set.isOverlayActive(7))
    }
}
