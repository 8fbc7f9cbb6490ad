package com.miberen.mapapp

import android.content.Context
import java.io.File

/**
 * Factory for map sources.
 */
interface ProviderFactory {
    /**
     * @return The name of the provider
     */
    fun getName(): String

    /**
     * Create the map source for a file based layer
     * @param coordinateProjector The projector to be used
     */
    fun createSource(ctx: Context, rootPath: File, coordinateProjector: CoordinateProjector): MapInfo

    /**
     * Names of the layers
     */
    val layerNames: Array<String>

    /**
     * Container for a flag and a label.
     * @param isEnabled Whether the option is enabled
     * @param label The label of the option
     */
    class Option(val isEnabled: Boolean = true, val label: String? = null)
}
