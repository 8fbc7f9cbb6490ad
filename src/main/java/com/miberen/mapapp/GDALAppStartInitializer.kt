package com.miberen.mapapp

import android.content.Context

import java.io.File

/**
 * Installs the GDAL definition files into the cache root.
 */
class GDALAppStartInitializer : StorageInitializer() {
    override fun initialize(ctx: Context, cacheRoot: File) {
        // Must run before GDALSystemCheck, which reports Error while cacheRoot/defs is missing.
        GdalDefsInstaller.installDefs(ctx, cacheRoot)
    }
}
