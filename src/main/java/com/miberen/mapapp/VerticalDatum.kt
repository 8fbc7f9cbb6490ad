/*
 * Two vertical datums; getLabel returns each constant's fixed name and never reads ctx.
 */
package com.miberen.mapapp

import android.content.Context

enum class VerticalDatum {

    WGS84,
    MSL;

    fun getLabel(ctx: Context): String {
        return when (this) {
            WGS84 -> "WGS84"
            MSL -> "MSL"
        }
    }
}
