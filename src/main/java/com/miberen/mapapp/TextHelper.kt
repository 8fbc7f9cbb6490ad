/*
 * Looks up a string resource's text through the given context.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * Texts of the app's resources.
 */
object TextHelper {

    fun getString(ctx: Context, resId: Int): String = ctx.getString(resId)
}
