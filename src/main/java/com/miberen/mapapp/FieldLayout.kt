package com.miberen.mapapp

import android.content.Context
import androidx.preference.PreferenceManager
import lib.R

/**
 * Layout of the fields.
 *
 * The layout name gets a suffix for land or portrait orientation.
 *
 * @param ctx A context
 * @param views The text views for this layout.
 * @param defFields Contains the default fields defined by the attribute keys.
 * @param fragName The base name of the layout.
 */
abstract class FieldLayout(
    ctx: Context,
    private val views: ArrayList<*>,
    private val defFields: ArrayList<Int>,
    fragName: String?
) {
    /**
     * Runs before layoutName is initialised, following declaration order. Every subclass builds at
     * most views.size defaults, so an empty views list always ends up here and throws.
     */
    init {
        if (views.isEmpty() || defFields.isEmpty()) throw IllegalArgumentException()
    }

    /**
     * A null fragName throws IllegalArgumentException. The orientation suffix turns "omDfNav" into
     * "omDfNav_land" in landscape and "omDfNav_port" otherwise.
     */
    private val layoutName: String = StringBuilder(
        requireNotNull(
            fragName
        )
    ).append(if (ctx.resources.getBoolean(R.bool.is_landscape)) "_land" else "_port").toString()

    fun getDefFields(): ArrayList<Int> {
        return defFields
    }

    fun getLayoutName(): String {
        return layoutName
    }

    fun getViews(): ArrayList<*> {
        return views
    }

    /**
     * @param ctx A valid context.
     * @param views The text views for this layout.
     * @param prefsName The base name of the layout.
     */
    class ConfigurableLayout(ctx: Context, views: ArrayList<*>, prefsName: String) :
        FieldLayout(ctx, views, buildDefaults(ctx, views.size), prefsName) {
        companion object {
            /**
             * List order is priority: only the first views.size keys are kept. With 6 views this
             * gives 1, 2, 3, 4, the coordinate key, 19; the remaining keys are dropped.
             */
            private fun buildDefaults(context: Context, maxFields: Int): ArrayList<Int> {
                val defFields = ArrayList<Int>()
                addIfRoom(defFields, maxFields, 1)
                addIfRoom(defFields, maxFields, 2)
                addIfRoom(defFields, maxFields, 3)
                addIfRoom(defFields, maxFields, 4)
                addIfRoom(
                    defFields,
                    maxFields,
                    getCoordFormatCode(context)
                ) // Latitude and Longitude (Decimal Degrees), MGRS, or UTM
                addIfRoom(defFields, maxFields, 19)
                addIfRoom(defFields, maxFields, 7)
                addIfRoom(defFields, maxFields, 8)
                addIfRoom(defFields, maxFields, 10)
                addIfRoom(defFields, maxFields, 52)
                addIfRoom(defFields, maxFields, 14)
                addIfRoom(defFields, maxFields, 15)
                addIfRoom(defFields, maxFields, 16)
                addIfRoom(defFields, maxFields, 18)
                addIfRoom(defFields, maxFields, 9)
                addIfRoom(defFields, maxFields, 28)
                addIfRoom(defFields, maxFields, 12)
                return defFields
            }
        }
    }

    /**
     * Default for the Nav frag setup.
     *
     * @param ctx A valid context.
     * @param views The text views for this layout.
     */
    class NavLayout(ctx: Context, views: ArrayList<*>) :
        FieldLayout(ctx, views, buildDefaults(ctx, views.size), "omDfNav") {
        companion object {
            /**
             * Six keys at most, so views beyond the sixth get no default field.
             */
            private fun buildDefaults(context: Context, maxFields: Int): ArrayList<Int> {
                val defFields = ArrayList<Int>()
                addIfRoom(defFields, maxFields, 32)
                addIfRoom(defFields, maxFields, 34)
                addIfRoom(defFields, maxFields, 56)
                addIfRoom(defFields, maxFields, 1)
                addIfRoom(defFields, maxFields, 8)
                addIfRoom(defFields, maxFields, getCoordFormatCode(context))
                return defFields
            }
        }
    }

    /**
     * @param ctx A valid context.
     * @param views The text views for this layout.
     */
    class RcLayout(ctx: Context, views: ArrayList<*>) :
        FieldLayout(ctx, views, buildDefaults(ctx, views.size), "omDfRc") {
        companion object {
            private fun buildDefaults(context: Context, maxFields: Int): ArrayList<Int> {
                val defFields = ArrayList<Int>()
                addIfRoom(defFields, maxFields, 1)
                addIfRoom(defFields, maxFields, 24)
                addIfRoom(defFields, maxFields, 26)
                addIfRoom(defFields, maxFields, 2)
                addIfRoom(defFields, maxFields, 7)
                addIfRoom(defFields, maxFields, getCoordFormatCode(context))
                return defFields
            }
        }
    }

    /**
     * @param ctx A valid context.
     * @param views The text views for this layout.
     */
    class RtLayout(ctx: Context, views: ArrayList<*>) :
        FieldLayout(ctx, views, buildDefaults(ctx, views.size), "omDfRt") {
        companion object {
            private fun buildDefaults(context: Context, maxFields: Int): ArrayList<Int> {
                val defFields = ArrayList<Int>()
                addIfRoom(defFields, maxFields, 16)
                addIfRoom(defFields, maxFields, 14)
                addIfRoom(defFields, maxFields, 32)
                addIfRoom(defFields, maxFields, 7)
                addIfRoom(defFields, maxFields, 1)
                addIfRoom(defFields, maxFields, getCoordFormatCode(context))
                return defFields
            }
        }
    }

    /**
     * @param ctx A valid context.
     * @param views The text views for this layout.
     */
    class LocMeLayout(ctx: Context, views: ArrayList<*>) :
        FieldLayout(ctx, views, buildDefaults(ctx, views.size), "omDfLocMe") {
        companion object {
            private fun buildDefaults(context: Context, maxFields: Int): ArrayList<Int> {
                val defFields = ArrayList<Int>()
                // The coordinate key comes first here, so it is kept even when the layout has a
                // single view.
                addIfRoom(
                    defFields,
                    maxFields,
                    getCoordFormatCode(context)
                )
                addIfRoom(defFields, maxFields, 7)
                addIfRoom(defFields, maxFields, 33)
                addIfRoom(defFields, maxFields, 19)
                addIfRoom(defFields, maxFields, 1)
                addIfRoom(defFields, maxFields, 3)
                return defFields
            }
        }
    }

    /**
     * Default for the Gt frag setup.
     *
     * @param ctx A valid context.
     * @param views The text views for this layout.
     */
    class GtLayout(ctx: Context, views: ArrayList<*>) :
        FieldLayout(ctx, views, buildDefaults(ctx, views.size), "omDfGt") {
        companion object {
            private fun buildDefaults(context: Context, maxFields: Int): ArrayList<Int> {
                val defFields = ArrayList<Int>()
                addIfRoom(defFields, maxFields, 16)
                addIfRoom(defFields, maxFields, 14)
                addIfRoom(defFields, maxFields, 7)
                addIfRoom(defFields, maxFields, 1)
                addIfRoom(defFields, maxFields, 4)
                addIfRoom(defFields, maxFields, getCoordFormatCode(context))
                return defFields
            }
        }
    }

    companion object {
        const val MAX_FIELDS = 8

        /**
         * Once the list holds maxFields entries, further keys are ignored and false is returned.
         * The callers shown never check the result.
         */
        fun addIfRoom(defaultFields: ArrayList<Int>, maxFields: Int, keyToAdd: Int): Boolean {
            return if (defaultFields.size < maxFields) {
                defaultFields.add(keyToAdd)
                true
            } else {
                false
            }
        }

        /**
         * Maps the stored coordinate format to a field key: MGRS gives 41 and UTM gives 40. A
         * missing preference or any other value gives 23.
         */
        fun getCoordFormatCode(ctx: Context): Int {
            val format = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("pref_def_coord_format", "pref_def_coords_latlon")
            return when (format) {
                "pref_def_coords_mgrs" -> 41
                "pref_def_coords_utm" -> 40
                else -> 23
            }
        }
    }
}
