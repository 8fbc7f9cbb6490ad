/*
 * Configures the Earth-at-night layer: JPEG tiles cached under EarthAtNight up to zoom 8, a fixed
 * UUID and one credit line.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * The Earth at night (city lights) imagery, from the server that the layer-URL service names for
 * "atlEan".
 */
internal class AtlEarthAtNightTileCacheInfo : AtlTileCacheInfo(
    AppRes.StringRes.label_earth_at_night,
    "EarthAtNight",
    ".jpg",
    8,
    true,
    "atlEan"
) {

    /**
     * A constant, so every instance reports the same id.
     */
    override fun getUuid(): String? = "364c835a-46e0-4346-b380-3c7c429fbe36"

    override fun getAttributions(ctx: Context): List<Attributions.Attribution> =
        listOf(Attributions.Attribution(ctx.getString(AppRes.StringRes.earth_at_night_credit)))
}
