/*
 * Maps each style that has a colour preference to its default colour resource, resolved against a
 * context when asked.
 */
package com.miberen.mapapp

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * The map's drawing styles.
 */
object Styles {

    /**
     * The default colour of each style whose colour is a preference.
     */
    enum class StyleColorRegistry(@ColorRes private val colorRes: Int) {
        ROUTE_NAV(R.color.route_nav_color);

        fun getColor(ctx: Context): Int = ContextCompat.getColor(ctx, colorRes)
    }
}
