package com.miberen.mapapp.ui

import android.content.res.Resources

/**
 * Facts about the device's screen.
 */
object ScreenUtils {

    /**
     * Whether the screen is a tablet's (at least 600 dp on its shorter side), whose overlays use the
     * large dimensions.
     */
    fun useLargeDimens(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}
