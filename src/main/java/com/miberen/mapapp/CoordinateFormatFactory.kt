/*
 * Turns a stored coordinate-format preference and a reference-system string into a Descriptions
 * object that renders a latitude/longitude pair as text. create returns the grid formatters (UTM,
 * NZTM, MGRS) without consulting the projector. Otherwise it returns one of three degree
 * formatters when the projector supports the reference system, and DecimalFormatter in every other
 * case. The degree and decimal formatters share AbstractCoordFormatter. It decides at construction
 * whether input must be transformed out of WGS84 and builds the label. Each describeCoords call
 * first runs setLatLon, which overwrites the instance's buffer and latitude/longitude, and then
 * reads those fields.
 */
package com.miberen.mapapp

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import geo.BoundingBox
import util.DegreeConverter
import util.ExceptionMessages
import util.MgrsConverter
import util.NumberFormatter
import util.UtmConverter
import java.text.DecimalFormat

/**
 * Create coordinate formatter based on the given parameters.
 */
object CoordinateFormatFactory {

    /**
     * Create [Descriptions] from app's default settings.
     */
    fun createFromDefaults(ctx: Context): Descriptions {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        // Missing keys default to decimal lat/lon in EPSG:4326; the elvis also covers a stored
        // null value.
        val prefValFormat = prefs.getString("pref_def_coord_format", "pref_def_coords_latlon") ?: "pref_def_coords_latlon"
        val prefValRef = prefs.getString("pref_def_coord_ref", "epsg:4326") ?: "epsg:4326"
        return create(ctx, prefValFormat, prefValRef)
    }

    /**
     * Create [Descriptions] from the given preferences.
     */
    fun createFromPrefs(ctx: Context, prefs: SharedPreferences): Descriptions {
        // Same keys and defaults as createFromDefaults, but read from the preferences the caller
        // passes in.
        val prefValFormat = prefs.getString("pref_def_coord_format", "pref_def_coords_latlon") ?: "pref_def_coords_latlon"
        val prefValRef = prefs.getString("pref_def_coord_ref", "epsg:4326") ?: "epsg:4326"
        return create(ctx, prefValFormat, prefValRef)
    }

    /**
     * Basic builder function based on the given arguments.
     */
    fun create(ctx: Context, prefValFormat: String, prefRefSystem: String): Descriptions {
        // handle the formats that don't have a geographic reference
        when (prefValFormat) {
            "pref_def_coords_utm" -> return UtmFormatter()
            "pref_def_coords_nztm" -> return NztmFormatter(ctx)
            "pref_def_coords_mgrs" -> return MgrsFormatter()
        }

        // handle the formats having a geographic reference

        // check if the projection is still 'known', if not fallback to decimal representation
        val projector = CoordinateProjector.getInstance()
        // Support only gates the three degree formats. An unsupported system, or a supported one
        // with an unrecognised format string, both fall through to DecimalFormatter.
        val supportedProjection = projector.isSupported(ActivityHelper.fromEpsgString(prefRefSystem))
        if (supportedProjection) {
            when (prefValFormat) {
                "pref_def_coords_latlon" -> return DegreeDecimalFormatter(ctx, prefRefSystem)
                "pref_def_coords_latlon.dm" -> return DegreeMinuteFormatter(ctx, prefRefSystem)
                "pref_def_coords_latlon.dms" -> return DegreeMinuteSecondFormatter(ctx, prefRefSystem)
            }
        }

        // For example, format "pref_def_coords_latlon.dms" with an unsupported reference system
        // still ends here and gets plain decimal output.
        return DecimalFormatter(ctx, prefRefSystem)
    }

    /**
     * Base for formatters of geographic coordinates; the coordinates are transformed into the
     * given reference system unless it is WGS84.
     */
    abstract class AbstractCoordFormatter(ctx: Context, val srid: Int) : AbstractCoordinateFormatter() {

        /**
         * Both -1 and 4326 count as needing no transform, so for those srids setLatLon copies the
         * input unchanged.
         */
        private val needsTransform = srid != -1 && srid != 4326
        protected var latitude: Double = 0.0
            private set

        protected var longitude: Double = 0.0
            private set

        /**
         * Receives the transformed pair, read by setLatLon as index 0 = longitude, index 1 =
         * latitude.
         */
        private var buffer = DoubleArray(2)

        /**
         * Assigned only when needsTransform is true, so it stays null for WGS84 formatters;
         * DecimalFormatter then falls back to a string resource for its label.
         */
        var projection: CoordinateProjector? = null
            private set
        val appContext = ctx.applicationContext

        var label: String

        init {
            if (needsTransform) {
                projection = MapApp.getLayerProvider(ctx).getDataSource(ctx)
                buffer = DoubleArray(2)

                // The label is built from up to three names. For primary "A" and secondary "B" it
                // is "A/B". Adding area "C" gives "A/B (C)". The area alone gives just "C",
                // because parentheses are added only when something precedes it.
                val sb = StringBuilder()
                val projector = projection
                if (projector != null) {
                    var withParens = false
                    projector.getPrimaryName(srid)?.let {
                        sb.append(it)
                    }
                    projector.getSecondaryName(srid)?.let {
                        if (sb.isNotEmpty()) {
                            sb.append("/")
                        }
                        sb.append(it)
                    }
                    projector.getAreaName(srid)?.let {
                        if (sb.isNotEmpty()) {
                            sb.append(" (")
                            withParens = true
                        }
                        sb.append(it)
                        if (withParens) {
                            sb.append(")")
                        }
                    }
                }

                label = sb.toString()
            } else {
                // No transform means the coordinates are shown as given, so the label is fixed to
                // WGS84.
                label = "WGS84"
            }
        }

        /**
         * Lets subclasses pass the EPSG preference string, which is converted to a numeric srid
         * before the primary constructor runs.
         */
        protected constructor(ctx: Context, prefRefSystem: String) : this(ctx, ActivityHelper.fromEpsgString(prefRefSystem))

        override fun getLabel(ctx: Context): String {
            return label
        }

        /**
         * Must run before latitude or longitude are read. Inputs first go through NumberFormatter,
         * and only then are they transformed or copied.
         */
        protected fun setLatLon(latitude: Double, longitude: Double) {
            val latlon = arrayOf(
                NumberFormatter.formatLatitude(latitude),
                NumberFormatter.formatLongitude(longitude)
            )
            if (needsTransform) {
                val projector = projection!!
                // The projector takes x (longitude) before y (latitude), and the result comes back
                // in the same order in buffer.
                projector.transform(srid, latlon[1], latlon[0], buffer)
                this.longitude = buffer[0]
                this.latitude = buffer[1]
            } else {
                this.longitude = latlon[1]
                this.latitude = latlon[0]
            }
        }
    }

    class MgrsFormatter : AbstractCoordinateFormatter() {

        private val mgrsConverter = MgrsConverter()

        override fun getLabel(ctx: Context): String {
            return "MGRS"
        }

        override fun describeCoords(aLat: Double, aLon: Double, sep: String): String {
            var result = "MGRS: Out of range"
            // An IllegalArgumentException keeps the "Out of range" text; any other exception is
            // replaced by its message.
            try {
                // The converter output is split at its last space, and that space is replaced by
                // sep. For example, "33U XP 12345 67890" with sep "\n" becomes "33U XP
                // 12345\n67890".
                result = mgrsConverter.convert(aLat, aLon).let { it.substringBeforeLast(' ') + sep + it.substringAfterLast(' ') }
            } catch (iae: IllegalArgumentException) {
            } catch (e: Exception) {
                result = ExceptionMessages.messageFor(e)
            }
            return result
        }
    }

    class UtmFormatter : AbstractCoordinateFormatter() {

        private val converter = UtmConverter()

        override fun getLabel(ctx: Context): String {
            return "UTM"
        }

        override fun describeCoords(aLat: Double, aLon: Double, sep: String): String {
            var result = "UTM: Out of bounds"
            // Same split-at-last-space rule as MgrsFormatter. An IllegalArgumentException leaves
            // the "Out of bounds" text.
            try {
                result = converter.convert(aLat, aLon).let { it.substringBeforeLast(' ') + sep + it.substringAfterLast(' ') }
            } catch (iae: IllegalArgumentException) {
            } catch (e: Exception) {
                result = ExceptionMessages.messageFor(e)
            }
            return result
        }
    }

    private class NztmFormatter(ctx: Context) : AbstractCoordinateFormatter() {
        /**
         * Always projects to srid 2193, whatever reference system the preferences name.
         */
        private val projection = MapApp.getLayerProvider(ctx).getDataSource(ctx)
        private val format = DecimalFormat("##0.##")
        private val buffer = DoubleArray(2)

        override fun getLabel(ctx: Context): String {
            return "NZTM2000"
        }

        override fun describeCoords(aLat: Double, aLon: Double, sep: String): String {
            // Only points inside one of the two boxes are projected; every other point gets the
            // fixed "Out of bounds" text.
            if (isInBounds(aLat, aLon)) {
                // Longitude is passed before latitude, and buffer[0] is written out first.
                projection.transform(2193, aLon, aLat, buffer, doThrow = false, autoProject = true)
                // The two projected values are joined by sep, buffer[0] first.
                return StringBuilder(format.format(buffer[0])).append(sep).append(format.format(buffer[1])).toString()
            }
            return "NZTM: Out of bounds"
        }

        private fun isInBounds(aLat: Double, aLon: Double): Boolean {
            if (eastBounds.contains(aLat, aLon)) return true
            // A point inside either box counts as in bounds.
            return if (westBounds.contains(aLat, aLon)) true else false
        }

        companion object {
            /**
             * One box has a longitude edge at 180 and the other at -180, so the covered area spans
             * the ±180 meridian as two boxes.
             */
            private val eastBounds = BoundingBox(-8.0, 180.0, -53.0, 165.0)
            private val westBounds = BoundingBox(-8.0, -156.0, -53.0, -180.0)
        }
    }

    class DecimalFormatter(ctx: Context, srid: Int) : AbstractCoordFormatter(ctx, srid) {

        private val format = DecimalFormat("##0.##")

        init {
            // Runs after the parent init and replaces its label with the projector's short name,
            // or with a generic string resource when there is no projection.
            label = projection?.getShortName(ctx, srid) ?: ctx.getString(R.string.coordinate_system)
        }

        constructor(ctx: Context, prefRefSystem: String) : this(ctx, ActivityHelper.fromEpsgString(prefRefSystem))

        override fun getLabel(ctx: Context): String {
            return label
        }

        override fun describeCoords(aLat: Double, aLon: Double, sep: String): String {
            return try {
                setLatLon(aLat, aLon)
                // Longitude comes first here, unlike the degree formatters. "##0.##" keeps at most
                // two decimals, so 512345.678 prints as "512345.68".
                StringBuilder(format.format(longitude)).append(sep).append(format.format(latitude)).toString()
            } catch (e: Exception) {
                // Any failure in transforming or formatting is returned as message text instead of
                // being thrown.
                ExceptionMessages.messageFor(e)
            }
        }
    }

    class DegreeDecimalFormatter(ctx: Context, prefRefSystem: String) : AbstractCoordFormatter(ctx, prefRefSystem) {
        /**
         * Prints at least four and at most six decimals: 12.5 becomes "12.5000" and 12.1234567
         * becomes "12.123457".
         */
        private val format = DecimalFormat("##0.0000##")

        private fun formatPair(context: Context, lat: Double, lon: Double, sep: String): String {
            return StringBuilder(formatLatitude(lat)).append(sep).append(formatLongitude(lon)).toString()
        }

        private fun formatLatitude(lat: Double): String {
            // Zero latitude is labelled N. Zero longitude is labelled W, because E needs lon > 0.
            val hemisphere = if (lat >= 0) "N" else "S"
            // Prints the absolute value with a degree sign and hemisphere, so -33.8688 becomes
            // "33.8688° S".
            return StringBuilder().append(format.format(Math.abs(lat))).append('\u00B0').append(" ").append(hemisphere).toString()
        }

        private fun formatLongitude(lon: Double): String {
            val hemisphere = if (lon > 0) "E" else "W"
            return StringBuilder().append(format.format(Math.abs(lon))).append('\u00B0').append(" ").append(hemisphere).toString()
        }

        override fun describeCoords(aLat: Double, aLon: Double, sep: String): String {
            // There is no try/catch here, unlike DecimalFormatter, so exceptions from setLatLon
            // reach the caller.
            setLatLon(aLat, aLon)
            return formatPair(appContext, latitude, longitude, sep)
        }

        companion object
    }

    class DegreeMinuteFormatter(ctx: Context, prefRefSystem: String) : AbstractCoordFormatter(ctx, prefRefSystem) {

        /**
         * One converter is reused: its value is set to latitude and formatted, then set to
         * longitude and formatted. Both formats finish inside formatPair.
         */
        private val converter = DegreeConverter(0.0)

        private fun formatPair(lat: Double, lon: Double, sep: String): String {
            converter.value = lat
            var result = converter.formatLatitude(DegreeConverter.Mode.DEGMIN)
            converter.value = lon
            // The result is latitude, then sep, then longitude.
            result += sep + converter.formatLongitude(DegreeConverter.Mode.DEGMIN)
            return result
        }

        override fun describeCoords(aLat: Double, aLon: Double, sep: String): String {
            setLatLon(aLat, aLon)
            return formatPair(latitude, longitude, sep)
        }
    }

    class DegreeMinuteSecondFormatter(ctx: Context, prefRefSystem: String) : AbstractCoordFormatter(ctx, prefRefSystem) {

        /**
         * Same reuse pattern as DegreeMinuteFormatter; only the DegreeConverter mode differs.
         */
        private val converter = DegreeConverter(0.0)

        private fun formatPair(lat: Double, lon: Double, sep: String): String {
            converter.value = lat
            var result = converter.formatLatitude(DegreeConverter.Mode.DEGMINSEC_STEADY_LENGTH)
            converter.value = lon
            result += sep + converter.formatLongitude(DegreeConverter.Mode.DEGMINSEC_STEADY_LENGTH)
            return result
        }

        /**
         * Latitude is formatted first, then sep and longitude, after setLatLon has transformed
         * both values.
         */
        override fun describeCoords(aLat: Double, aLon: Double, sep: String): String {
            setLatLon(aLat, aLon)
            return formatPair(latitude, longitude, sep)
        }
    }
}
