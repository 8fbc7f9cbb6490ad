/*
 * Chooses an icon resource id from an integer of map bit flags. Each function tests its masks in
 * order with BitFlags.has and returns the icon of the first mask that matches, else a default
 * icon.
 */
package com.miberen.mapapp

import util.BitFlags
import data.AppSettings

import android.content.Context

/**
 * Helper object for handling map flags.
 */
object MapFlagResources {

    // The numbers are bit masks of the map flags.
    fun layerFlagRes(flags: Int): Int {
        // The first matching branch wins, so flags that match both 16 and 512 get the mapsforge
        // icon, not the vector-layer one.
        return when {
            BitFlags.has(flags, 16) -> MapIcons.mapsforgeIcResId
            BitFlags.has(flags, 512) -> MapIcons.featureVectorLayerIcResId
            else -> MapIcons.layerIcResId
        }
    }

    fun compressionRes(flags: Int): Int {
        return when {
            // Mask 12 spans the two bits 4 and 8. It is tested before 4096, so when both masks
            // match, the LZMA icon is returned.
            BitFlags.has(flags, 12) -> MapIcons.compressionLzmaIcResId
            BitFlags.has(flags, 4096) -> MapIcons.compressionZipIcResId
            else -> MapIcons.compressionRawIcResId
        }
    }

    fun scaleRes(flags: Int): Int {
        return when {
            // Both masks span several bits (112 is 16+32+64 and 3584 is 512+1024+2048). The group
            // icon takes precedence when both match.
            BitFlags.has(flags, 112) -> MapIcons.dpiGroupICResId
            BitFlags.has(flags, 3584) -> MapIcons.dpiFixedICResId
            else -> MapIcons.layerScaleICResId
        }
    }

    fun mapFlagRes(flags: Int): Int {
        return when {
            // Bit 32 is checked first, so it outranks 512.
            BitFlags.has(flags, 32) -> MapIcons.mapOfflineIcResId
            BitFlags.has(flags, 512) -> MapIcons.mapLegendGLVIcResId
            else -> MapIcons.mapLegendIcResId
        }
    }

    fun overlayRes(flags: Int): Int {
        return when {
            // Bit 32 outranks 1024 here, as it does in mapFlagRes.
            BitFlags.has(flags, 32) -> MapIcons.overlaysOfflineResId
            BitFlags.has(flags, 1024) -> MapIcons.overlaysWMSIcResId
            else -> MapIcons.overlaysIcResId
        }
    }

    fun unitRes(ctx: Context, flags: Int): Int {
        return when {
            BitFlags.has(flags, 2) -> MapIcons.naticalIcResId
            BitFlags.has(flags, 256) -> MapIcons.imperialIcResId
            BitFlags.has(flags, 128) -> MapIcons.imperialUkIcResId
            // The settings are read, and the Context is used, only when none of the unit bits 2,
            // 256 or 128 matched.
            AppSettings.getInstance(ctx).isMetricImperial() -> MapIcons.metricImperialIcResId
            else -> MapIcons.metricIcResId
        }
    }
}
