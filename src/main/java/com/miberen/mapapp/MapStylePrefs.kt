/*
 * Reads map drawing style settings from SharedPreferences and turns them into pixel sizes, colours
 * and enum values, and fills the stored style keys with defaults taken from resources. The
 * companion's readers keep no state: each takes a Context for resources and a SharedPreferences to
 * read, and falls back to a dimension resource when a key is absent. An instance builds a map of
 * default values once, at construction. setDefaults copies most of these into the given
 * preferences and records that it did so in a separate private file, so later calls skip the write
 * unless forced. getIntOrThrow uses the same map as its fallback.
 */
package com.miberen.mapapp

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.miberen.mapapp.ui.StyleWidthCalc
import common.CommonColorRes
import common.CommonDimenRes
import util.Logger

/**
 * Map Drawables style related prefs.
 */
class MapStylePrefs private constructor(context: Context) {

    /**
     * The private constructor is passed to PrefsBase as a function reference; outside this class,
     * that reference is the only way to build an instance.
     */
    companion object StyleReader : PrefsBase<MapStylePrefs>(::MapStylePrefs) {

        /**
         * Get the mapped scale factor from the waypoint size preference.
         */
        fun getWaypointScale(prefs: SharedPreferences): Float {
            // The stored value is a percentage offset from 1:1, so 50 gives 1.5 and -50 gives 0.5.
            val scalePref = prefs.getInt("wp.size_100", 0)
            // Default value (scalePref = 0) shall be 1:1, which means a result of 1.
            return 1 + scalePref.toFloat() / 100
        }

        /**
         * Get the [Paint] color for the grid line
         */
        fun getGridLineColor(ctx: Context, prefs: SharedPreferences): Int {
            // A stored colour int wins; otherwise the graticule colour resource is resolved
            // through ContextCompat.
            return prefs.getInt("pref_gridoverlay_line_color", ContextCompat.getColor(ctx, StringIds.graticule_line_color))
        }

        /**
         * Get the [Paint] width for the grid line
         */
        fun getGridLineWidth(ctx: Context, prefs: SharedPreferences): Float {
            // Any value other than thin or wide, including null or an unknown string, gets the
            // default graticule width. Thin is derived from the common default line width rather
            // than from a graticule resource: with that width at 3 px, thin is 1.98 px.
            val lineWidthValue = prefs.getString("pref_gridoverlay_line_width", "normal")
            val resources = ctx.resources

            return when (lineWidthValue) {
                "thin" -> {
                    resources.getDimension(CommonDimenRes.default_line_width) * 0.66f
                }

                "wide" -> {
                    resources.getDimension(DimenIds.graticule_wide_line_width)
                }

                else -> {
                    resources.getDimension(DimenIds.graticule_default_line_width)
                }
            }
        }

        /**
         * Get the [Paint.setTextSize] for the grid label
         */
        fun getLabelSize(ctx: Context, prefs: SharedPreferences): Float {
            // Medium is both the default stored value and the fallback for unrecognised strings,
            // so small and large are the only values that change the size.
            val labelSizeValue = prefs.getString("list_gridoverlay_labelsize", "medium")
            val resources = ctx.resources

            return when (labelSizeValue) {
                "small" -> {
                    resources.getDimension(CommonDimenRes.label_size_small)
                }

                "medium" -> {
                    resources.getDimension(CommonDimenRes.label_size_medium)
                }

                "large" -> {
                    resources.getDimension(CommonDimenRes.label_size_large)
                }

                else -> resources.getDimension(CommonDimenRes.label_size_medium)
            }
        }

        /**
         * Get the coordinate format type.
         */
        fun getCoordinateFormat(format: String?): CoordinateOverlay.CoordinateType {
            // Only utm selects UTM; null, latlon and any other string give LATLON.
            return when (format) {
                "latlon" -> CoordinateOverlay.CoordinateType.LATLON
                "utm" -> CoordinateOverlay.CoordinateType.UTM
                else -> CoordinateOverlay.CoordinateType.LATLON
            }
        }

        /**
         * Returns the pref for the live tracking style
         */
        fun getLiveTrackWidth(ctx: Context, prefs: SharedPreferences): Float {
            // -1 marks an unset key, which uses the fixed default width resource. Any stored step
            // is mapped by StyleWidthCalc.stepToWidth, using the padding start and the maximum
            // width.
            val pref = prefs.getInt("pref_live_track_style_line_width_int", -1)
            val res = ctx.resources

            return if (pref == -1) {
                res.getDimension(DimenIds.live_track_default_width)
            } else {
                val paddingStart = res.getDimension(DimenIds.live_track_default_width_padding)
                val maxWidth = res.getDimension(DimenIds.live_track_max_width)
                StyleWidthCalc.stepToWidth(pref, paddingStart, maxWidth)
            }
        }

        /**
         * Returns the pref for the location overlay style
         */
        fun getLocOverlayWidth(ctx: Context, prefs: SharedPreferences): Float {
            // A stored step is converted the same way as for the other line styles, using the
            // location padding and maximum width resources.
            val pref = prefs.getInt("pref_loc_overlay_style_line_width_int", -1)

            val res = ctx.resources
            // An unset key uses the common line width passed through ActivityHelper.clampHalfStep with
            // 4, not location_default_width.
            return if (pref == -1) {
                ActivityHelper.clampHalfStep(res.getDimension(CommonDimenRes.default_line_width), 4)
            } else {
                val paddingStart = res.getDimension(DimenIds.location_default_width_padding)
                val maxWidth = res.getDimension(DimenIds.location_max_width)
                StyleWidthCalc.stepToWidth(pref, paddingStart, maxWidth)
            }
        }

        /**
         * Returns the pref for the normal track style
         */
        fun getTrackWidth(ctx: Context, prefs: SharedPreferences): Float {
            // Same scheme as getLiveTrackWidth with the track resources: -1 keeps
            // track_default_width, and other values go through stepToWidth.
            val pref = prefs.getInt("pref_track_style_line_width_int", -1)
            val res = ctx.resources
            return if (pref == -1) {
                res.getDimension(DimenIds.track_default_width)
            } else {
                val paddingStart = res.getDimension(DimenIds.track_default_width_padding)
                val maxWidth = res.getDimension(DimenIds.track_max_width)
                StyleWidthCalc.stepToWidth(pref, paddingStart, maxWidth)
            }
        }

        /**
         * Returns the route style
         */
        fun getRouteWidth(ctx: Context, prefs: SharedPreferences): Float {
            // Same scheme with the route resources.
            val pref = prefs.getInt("pref_route_style_line_width_int", -1)
            val res = ctx.resources
            return if (pref == -1) {
                res.getDimension(DimenIds.route_default_width)
            } else {
                val paddingStart = res.getDimension(DimenIds.route_default_width_padding)
                val maxWidth = res.getDimension(DimenIds.route_max_width)
                StyleWidthCalc.stepToWidth(pref, paddingStart, maxWidth)
            }
        }

        /**
         * Returns the route navigation style
         */
        fun getRouteNavWidth(ctx: Context, prefs: SharedPreferences): Float {
            // Same scheme with the route navigation resources.
            val pref = prefs.getInt("pref_route_nav_style_line_width_int", -1)
            val res = ctx.resources
            return if (pref == -1) {
                res.getDimension(DimenIds.route_nav_default_width)
            } else {
                val paddingStart = res.getDimension(DimenIds.route_nav_default_width_padding)
                val maxWidth = res.getDimension(DimenIds.route_nav_max_width)
                StyleWidthCalc.stepToWidth(pref, paddingStart, maxWidth)
            }
        }
    }

    /**
     * Built once per instance from resources. Width entries store a step that widthToStep computes
     * from the default width, padding and maximum, the same three values the getters pass to
     * stepToWidth, so a stored default reads back through the matching conversion. Colours are
     * stored as resolved Int values.
     */
    private val defaults = HashMap<String, Any>().apply {
        val resources = context.resources
        put(
            "pref_loc_overlay_style_line_width_int",
            StyleWidthCalc.widthToStep(
                resources.getDimension(DimenIds.location_default_width),
                resources.getDimension(DimenIds.location_default_width_padding),
                resources.getDimension(DimenIds.location_max_width)
            )
        )
        put("pref_loc_overlay_style_color", ContextCompat.getColor(context, CommonColorRes.location_overlay_color))
        put(
            "pref_live_track_style_line_width_int",
            StyleWidthCalc.widthToStep(
                resources.getDimension(DimenIds.live_track_default_width),
                resources.getDimension(DimenIds.live_track_default_width_padding),
                resources.getDimension(DimenIds.live_track_max_width)
            )
        )
        put("pref_live_track_style_color", ContextCompat.getColor(context, StringIds.live_track_color))
        put("pref_live_track_style_type_bc", false)
        put(
            "pref_track_style_line_width_int",
            StyleWidthCalc.widthToStep(
                resources.getDimension(DimenIds.track_default_width),
                resources.getDimension(DimenIds.track_default_width_padding),
                resources.getDimension(DimenIds.track_max_width)
            )
        )
        put("pref_track_style_color", ContextCompat.getColor(context, StringIds.track_color))
        put(
            "pref_route_style_line_width_int",
            StyleWidthCalc.widthToStep(
                resources.getDimension(DimenIds.route_default_width),
                resources.getDimension(DimenIds.route_default_width_padding),
                resources.getDimension(DimenIds.route_max_width)
            )
        )
        put("pref_route_style_color", ContextCompat.getColor(context, StringIds.route_color))
        // The route edit width is stored as a raw Float dimension, not as a step. setDefaults
        // writes neither route edit entry, so they are reachable only through getDefault.
        put("pref_route_edit_style_width", resources.getDimension(CommonDimenRes.route_edit_width))
        put("pref_route_edit_style_color", ContextCompat.getColor(context, CommonColorRes.route_edit_color))
        put(
            "pref_route_nav_style_line_width_int",
            StyleWidthCalc.widthToStep(
                resources.getDimension(DimenIds.route_nav_default_width),
                resources.getDimension(DimenIds.route_nav_default_width_padding),
                resources.getDimension(DimenIds.route_nav_max_width)
            )
        )
        put("pref_route_nav_style_color", Styles.StyleColorRegistry.ROUTE_NAV.getColor(context))
    }

    /**
     * Writes the default value of the given key into the editor.
     */
    private fun writeDefault(editor: SharedPreferences.Editor, key: String) {
        // Only Float, Int and Boolean values are written; colour entries are Ints, so they take
        // the Int branch. A missing key or any other type is logged and skipped rather than
        // thrown, and the editor is left unchanged for that key.
        val v = defaults[key]
        if (v == null) {
            Logger.i(IllegalArgumentException("val($key) must not be null!"))
            return
        }
        when (v) {
            is Float -> editor.putFloat(key, v)
            is Int -> editor.putInt(key, v)
            is Boolean -> editor.putBoolean(key, v)
            else -> Logger.i(IllegalArgumentException("unsupported type val($key)!"))
        }
    }

    /**
     * Returns null for a key with no default; callers must cast the Any result themselves.
     */
    fun getDefault(pKey: String) = defaults[pKey]

    /**
     * Returns the int value of the given key, falling back to its default value.
     */
    fun getIntOrThrow(prefs: SharedPreferences, pkey: String): Int {
        // Two kinds of failure become IllegalStateException. The first is a key without a default.
        // The second is a ClassCastException, which arises when the default is not an Int or when
        // SharedPreferences.getInt finds a stored value of another type.
        return try {
            getDefault(pkey)?.let { default ->
                prefs.getInt(pkey, default as Int)
            } ?: throw IllegalStateException("No default value for $pkey")
        } catch (e: ClassCastException) {
            throw IllegalStateException("Default value type not fitting for key $pkey")
        }
    }

    /**
     * Sets the default style values if not set yet.
     */
    fun setDefaults(ctx: Context, prefs: SharedPreferences, force: Boolean) {

        // The marker lives in its own private file, apart from prefs, so the check does not depend
        // on which preferences object the caller passes.
        val defPrefs = ctx.getSharedPreferences("_colors_and_style", Context.MODE_PRIVATE)
        // Without force, the write happens once; with force, every listed key is rewritten,
        // replacing values already stored.
        if (!force && defPrefs.getBoolean("_has_set_default_values", false)) {
            return
        }

        // Eleven keys are copied, and the route edit entries are not among them. By default,
        // androidx edit applies the changes asynchronously.
        prefs.edit {
            writeDefault(this, "pref_loc_overlay_style_line_width_int")
            writeDefault(this, "pref_loc_overlay_style_color")
            writeDefault(this, "pref_live_track_style_line_width_int")
            writeDefault(this, "pref_live_track_style_color")
            writeDefault(this, "pref_live_track_style_type_bc")
            writeDefault(this, "pref_track_style_line_width_int")
            writeDefault(this, "pref_track_style_color")
            writeDefault(this, "pref_route_style_line_width_int")
            writeDefault(this, "pref_route_style_color")
            writeDefault(this, "pref_route_nav_style_line_width_int")
            writeDefault(this, "pref_route_nav_style_color")
        }

        // The marker is set only after the style values have been put, so a call that fails before
        // this point writes them again on the next call.
        defPrefs.edit {
            putBoolean("_has_set_default_values", true)
        }
    }
}
