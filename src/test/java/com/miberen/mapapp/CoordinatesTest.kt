/*
 * Checks coordinate conversions against reference outputs. It covers the UTM, MGRS and degree text
 * formats, the UTM zone exceptions and the polar limit. It then transforms between EPSG codes
 * through the shared projector and reads its names, and turns CRS URNs into WGS84 points. The
 * formatters' range text and the format factory are checked next. Last, a preference fragment
 * wired through CoordPrefsHandler must refuse format and reference pairs that cannot go together.
 * The tests that build formats first fetch the layer provider's data source, as the app's start
 * does.
 */
package com.miberen.mapapp

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import dialogs.MessageDialog
import geo.BoundingBox
import geo.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.DegreeConverter
import util.DegreeConverter.Mode
import util.MgrsConverter
import util.UtmConverter

/**
 * Expected values from PROJ's cs2cs and GeographicLib's GeoConvert (Debian proj-bin and
 * geographiclib-tools): Ottawa, Wellington and a point 0.0003° west of the UTM 18/19 zone edge.
 */
@RunWith(RobolectricTestRunner::class)
class CoordinatesTest {

    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The third point's zone is floor((-72.0003 + 180) / 6) + 1 = floor(17.99995) + 1 = 18, so it
     * sits at the zone's far east edge with easting 734355.
     */
    private val points = arrayOf(doubleArrayOf(45.4215, -75.6972), doubleArrayOf(-41.2865, 174.7762), doubleArrayOf(45.5, -72.0003))

    /**
     * Runs one converter over the three points in order, so each expected list reads Ottawa,
     * Wellington, then the zone edge.
     */
    private fun each(convert: (Double, Double) -> String) = points.map { convert(it[0], it[1]) }

    @Test
    fun formatsGiveTheReferenceToolsText() {
        // UTM rounds while MGRS truncates. Ottawa's northing 5030011.83 shows as 5030012 in UTM
        // but as 30011 in MGRS, and Wellington's follows the same pattern.
        assertEquals(listOf("18T 445454 5030012", "60G 313781 5427053", "18T 734355 5042874"), each(UtmConverter()::convert))
        assertEquals(listOf("18T VR 45454 30011", "60G UV 13781 27052", "18T YR 34355 42874"), each(MgrsConverter()::convert))
        val dms = DegreeConverter(0.0)
        // Trace for Ottawa: 0.4215° × 60 = 25.29', and 0.29' × 60 = 17.4". The steady-length mode
        // pads longitude degrees to three digits, as in 075.
        assertEquals(listOf("45°25'17.4\" N 075°41'49.9\" W", "41°17'11.4\" S 174°46'34.3\" E", "45°30'00.0\" N 072°00'01.1\" W"),
            each { lat, lon -> dms.value = lat; dms.formatLatitude(Mode.DEGMINSEC_STEADY_LENGTH) + " " + dms.apply { value = lon }.formatLongitude(Mode.DEGMINSEC_STEADY_LENGTH) })
        assertEquals("45°25.290' N", DegreeConverter(45.4215).formatLatitude(Mode.DEGMIN))
        assertEquals("75°41.832' W", DegreeConverter(-75.6972).formatLongitude(Mode.DEGMIN))
        // rounding carries into the minutes and degrees
        assertEquals("46°00'00.0\" N", DegreeConverter(45.999999).formatLatitude(Mode.DEGMINSEC_STEADY_LENGTH))
    }

    @Test
    fun utmZonesFollowTheNorwayAndSvalbardRulesAndEndAtThePoles() {
        // By the plain formula, 4.5° E would be zone floor(184.5 / 6) + 1 = 31, but the Norway
        // rule moves it to 32V.
        assertEquals("32V 252929 6715548", UtmConverter().convert(60.5, 4.5))
        assertEquals("32V KN 52928 15548", MgrsConverter().convert(60.5, 4.5))
        // The plain formula gives zone 32 at 10° E, but the Svalbard rule gives 33X.
        assertEquals("33X 384085 8663320", UtmConverter().convert(78.0, 10.0))
        // Both converters must throw IllegalArgumentException north of 84°. The AssertionError is
        // not caught by that handler, so a missing error fails the test.
        for (convert in listOf(UtmConverter()::convert, MgrsConverter()::convert)) {
            try {
                convert(84.5, 0.0)
                throw AssertionError("no error at 84.5°N")
            } catch (expected: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun projectorTransformsBetweenEpsgCodesAndNamesThem() {
        val made = GdalCrsTransformer.getInstance(ctx)
        val p = CoordinateProjector.getInstance()
        // The projector created with a context is the same object that getInstance returns.
        assertTrue(p === made)
        val out = DoubleArray(2)
        val expected = mapOf(
            3857 to doubleArrayOf(-75.6972, 45.4215, -8426573.7585, 5688123.9205),
            32618 to doubleArrayOf(-75.6972, 45.4215, 445454.3720, 5030011.8344),
            2193 to doubleArrayOf(174.7762, -41.2865, 1748735.5531, 5427916.4789))
        for ((srid, v) in expected) {
            // Input is longitude first, then latitude, and results must be within 1 cm.
            p.transform(srid, v[0], v[1], out)
            assertEquals(v[2], out[0], 0.01)
            assertEquals(v[3], out[1], 0.01)
            // The inverse from the EPSG spec must bring the degrees back within 1e-7.
            p.transformCoordinates(p.epsgSpec(srid), v[2], v[3], out, true)
            assertEquals(v[0], out[0], 1e-7)
            assertEquals(v[1], out[1], 1e-7)
        }
        // autoProject takes projected values back to WGS84
        p.transform(2193, 1748735.5531, 5427916.4789, out, doThrow = true, autoProject = true)
        assertEquals(-41.2865, out[1], 1e-7)
        // a failure without doThrow leaves the output as it was
        p.transform(-1, 1.0, 2.0, out, doThrow = false)
        // out[0] still holds 174.7762 from the autoProject call above.
        assertEquals(174.7762, out[0], 1e-7)
        try {
            p.transform(-1, 1.0, 2.0, out)
            throw AssertionError("no error for EPSG:-1")
        } catch (expected: RuntimeException) {
        }

        // supported: the geographic systems, whose positions the degree formats can show
        assertTrue(p.isSupported(4326) && p.isSupported(4267) && p.isSupported(4283))
        // 27700 is a projected system, so it is not supported, and neither is the invalid code -1.
        assertFalse(p.isSupported(27700) || p.isSupported(-1))
        // The primary name is the geographic base, the secondary name the projection, and a purely
        // geographic code has no secondary name.
        assertEquals("WGS 84", p.getPrimaryName(32618))
        assertEquals("UTM zone 18N", p.getSecondaryName(32618))
        assertNull(p.getSecondaryName(4326))
        assertEquals("New Zealand Transverse Mercator 2000", p.getShortName(ctx, 2193))
    }

    @Test
    fun crsFactoryFiltersGiveWgs84Points() {
        // Creates the shared projector before any CRS is built.
        GdalCrsTransformer.getInstance(ctx)
        val gp = GeoPoint()
        val cases = mapOf(
            "urn:ogc:def:crs:OGC:1.3:CRS84" to doubleArrayOf(-75.6972, 45.4215),
            "urn:ogc:def:crs:EPSG::3857" to doubleArrayOf(-8426573.7585, 5688123.9205),
            "urn:ogc:def:crs:EPSG::32618" to doubleArrayOf(445454.3720, 5030011.8344))
        for ((name, xy) in cases) {
            // CRS84 takes longitude first. accept fills the GeoPoint and returns true for each of
            // these.
            assertTrue(CrsFactory.createCrs(name)!!.accept(xy[0], xy[1], gp))
            assertEquals(name, 45.4215, gp.latitude, 1e-7)
            assertEquals(name, -75.6972, gp.longitude, 1e-7)
        }
        CrsFactory.createCrs("urn:ogc:def:crs:EPSG::2193")!!.accept(1748735.5531, 5427916.4789, gp)
        assertEquals(-41.2865, gp.latitude, 1e-7)
        assertEquals(174.7762, gp.longitude, 1e-7)
        // A code that is not a number gives null.
        assertNull(CrsFactory.createCrs("urn:ogc:def:crs:EPSG::x"))
    }

    @Test
    fun describeSourceGivesTheLatitudeAndLongitudeRanges() {
        // A minimal formatter, so that only the base class's describeSource and
        // describeItemWithType are exercised.
        val f = object : AbstractCoordinateFormatter() {
            override fun describeCoords(lat: Double, lon: Double, separator: String) = "$lat$separator$lon"
            override fun getLabel(ctx: android.content.Context) = "T"
        }
        // The box is given as north, east, south, west, and the text reads south to north, then
        // west to east.
        assertEquals("40.0 - 50.0 | -80.0 - -70.0", f.describeSource(BoundingBox(50.0, -70.0, 40.0, -80.0), " | "))
        assertEquals("1.0 2.0 (T)", f.describeItemWithType(ctx, GeoPoint(1.0, 2.0), " "))
        // UTM: the zones and eastings, then the northings, of the south-west and north-east corners
        assertEquals("11V 624447 - 11V 643731 | 6909909 - 6944143", CoordinateFormatFactory.UtmFormatter().describeSource(BoundingBox(62.6, -114.2, 62.3, -114.6), " | "))
    }

    @Test
    fun mapPreferencesDefaultToDecimalWgs84() {
        // readAgain set to true applies the XML defaults even if they were applied before.
        PreferenceManager.setDefaultValues(ctx, R.xml.prefs_map, true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        assertEquals("pref_def_coords_latlon", prefs.getString("pref_def_coord_format", null))
        assertEquals("epsg:4326", prefs.getString("pref_def_coord_ref", null))
    }

    @Test
    fun formatFactoryDescribesOttawaInEachFormatFromPrefsOrDefaults() {
        MapApp.getLayerProvider(ctx).getDataSource(ctx) // as the app's start makes it
        val ottawa = { d: Descriptions -> d.describeCoords(45.4215, -75.6972, " ") }
        val dd = CoordinateFormatFactory.createFromDefaults(ctx)
        // The default format is decimal degrees, labelled WGS84.
        assertEquals("45.4215° N 75.6972° W (WGS84)", ottawa(dd) + " (" + dd.getLabel(ctx) + ")")
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        prefs.edit().putString("pref_def_coord_format", "pref_def_coords_latlon.dm").commit()
        assertEquals("45°25.290' N 75°41.832' W", ottawa(CoordinateFormatFactory.createFromPrefs(ctx, prefs)))
        val make = { format: String, ref: String -> CoordinateFormatFactory.create(ctx, "pref_def_coords_$format", ref) }
        // NZTM cannot show Ottawa and reports it out of bounds.
        assertEquals(listOf("45°25'17.4\" N 075°41'49.9\" W", "18T 445454 5030012", "18T VR 45454 30011", "NZTM: Out of bounds"),
            listOf("latlon.dms", "utm", "mgrs", "nztm").map { ottawa(make(it, "epsg:4326")) })
        // Wellington gives the projector's NZTM values rounded to two decimals.
        assertEquals("1748735.55 5427916.48", make("nztm", "epsg:4326").describeCoords(-41.2865, 174.7762, " "))
        // a projected system is no degree format: its x and y (cs2cs) under its name
        val bng = make("latlon.dms", "epsg:27700")
        // (Ottawa lies 74° off its central meridian, where transverse Mercator series part ways)
        assertEquals("British National Grid: 530269.9 179640.72", bng.getLabel(ctx) + ": " + bng.describeCoords(51.5007, -0.1246, " "))
    }

    /** The settings screen of the map preferences as a caller of [CoordPrefsHandler] makes it. */
    class CoordPrefs : PreferenceFragmentCompat(), CoordPrefsHandler.PrefCallbacks {
        /**
         * Lazy, because requireContext only works once the fragment is attached, which holds by
         * the time onCreatePreferences runs.
         */
        private val handler by lazy { CoordPrefsHandler(requireContext()) }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.prefs_map, rootKey)
            // The handler watches both lists and calls back into this fragment.
            handler.bind(findPreference("pref_def_coord_format"), findPreference("pref_def_coord_ref"), this)
        }

        override fun getPreferences() = preferenceManager.sharedPreferences

        override fun findListPreference(key: CharSequence) = findPreference<Preference>(key)

        /**
         * A refused pair is handed to the handler to show the mismatch dialog.
         */
        override fun setCoordValue(pref: ListPreference, value: String, otherKey: String, otherValue: String?) =
            handler.showMismatchDialog(this, pref, value, otherKey, otherValue!!)

        /** What the list's dialog does with the user's choice. */
        fun choose(key: String, value: String) = findPreference<ListPreference>(key)!!.run { if (callChangeListener(value)) this.value = value }
    }

    @Test
    fun coordPrefsStoreWgs84WithUtmAndFlagAnUnsupportedReference() {
        MapApp.getLayerProvider(ctx).getDataSource(ctx)
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        // Starts with NAD27 as the stored reference.
        prefs.edit().putString("pref_def_coord_ref", "epsg:4267").commit()
        val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val frag = CoordPrefs()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        val stored = { listOf(prefs.getString("pref_def_coord_format", null), prefs.getString("pref_def_coord_ref", null)) }
        frag.choose("pref_def_coord_format", "pref_def_coords_utm")
        // UTM with NAD27 is refused, so nothing changes. The message dialog appears only after the
        // looper idles below.
        assertEquals(listOf("pref_def_coords_latlon", "epsg:4267"), stored())
        frag.choose("pref_def_coord_ref", "epsg:4326")
        frag.choose("pref_def_coord_format", "pref_def_coords_utm")
        // Choosing WGS84 again with UTM already set still stores both.
        frag.choose("pref_def_coord_ref", "epsg:4326") // WGS84 chosen again, with UTM
        assertEquals(listOf("pref_def_coords_utm", "epsg:4326"), stored())
        frag.choose("pref_def_coord_ref", "epsg:27700")
        // The British grid cannot go with UTM, so the stored pair stays as it was.
        assertEquals(listOf("pref_def_coords_utm", "epsg:4326"), stored())
        // Lets the two refused choices show their dialogs, in the order they were made.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("UTM can not be used with NAD27.", "British National Grid can not be used with UTM."),
            act.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().map { it.requireArguments().getString("msg") })

        // with degrees the reference is stored, and the formats it can't show are disabled
        frag.choose("pref_def_coord_format", "pref_def_coords_latlon")
        frag.choose("pref_def_coord_ref", "epsg:27700")
        assertEquals(listOf("pref_def_coords_latlon", "epsg:27700"), stored())
        // With the British grid stored, the format list is disabled.
        assertFalse(frag.findPreference<Preference>("pref_def_coord_format")!!.isEnabled)
    }
}
