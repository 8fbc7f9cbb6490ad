/*
 * Copies bundled projection and GDAL definition assets into a "defs" folder under a cache root,
 * records that folder's path in the default shared preferences, and parses GDAL source-info JSON
 * into a GdalInfo. installDefs drives the copying through copyAssetDir, which streams each asset
 * into a file via copyStream.
 */
package com.miberen.mapapp

import android.content.Context
import android.content.res.AssetManager

import androidx.preference.PreferenceManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

object GdalDefsInstaller {

    /**
     * use closes both streams even when the copy throws; an existing target file is overwritten.
     */
    private fun copyStream(`is`: InputStream, file: File) {
        `is`.use { `is` ->
            FileOutputStream(file).use { fos -> `is`.copyTo(fos) }
        }
    }

    /**
     * Copies only the entries listed directly under assetsPath; all three asset folders land in
     * the same destDir, so a file name found in more than one is overwritten by the later copy.
     */
    private fun copyAssetDir(assets: AssetManager, assetsPath: String, destDir: File) {
        val dbFiles = assets.list(assetsPath)
        if (dbFiles != null) {
            for (fileName in dbFiles) {
                val `is` = assets.open("$assetsPath/$fileName")
                val file = File(destDir, fileName)
                file.exists()
                copyStream(`is`, file)
            }
        }
    }

    fun installDefs(ctx: Context, cacheRoot: File) {
        val gdalDefs = File(cacheRoot, "defs")
        // mkdir creates only the last path level, so cacheRoot has to exist already.
        if (!gdalDefs.exists()) {
            gdalDefs.mkdir()
        }

        val assets = ctx.assets
        try {
            copyAssetDir(assets, "proj", gdalDefs)
            copyAssetDir(assets, "proj8", gdalDefs)
            copyAssetDir(assets, "gdal", gdalDefs)

            // The preference is written only after all three copies succeed; an IOException part
            // way through keeps the files copied so far and writes no preference.
            PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit().putString("gdal_defs_dir", gdalDefs.absolutePath).apply()

        } catch (e: IOException) {
            util.Logger.logError(e)
        }
    }

    fun parseSourceInfo(sourceInfoJsonString: String): GdalInfo {
        val result = GdalInfo()
        try {
            val jObject = JSONObject(sourceInfoJsonString)

            // "error" takes precedence over "bands"; the palette test looks only at the first
            // band, case-insensitively, so a first band reading "Palette" sets it true.
            when {
                jObject.has("error") -> result.setError(true)

                jObject.has("bands") -> {
                    val bandsArr = jObject.getJSONArray("bands")
                    if (bandsArr.length() > 0) {
                        val colorInfo = bandsArr.getString(0)
                        if (colorInfo != null) {
                            result.setHasPalette(colorInfo.lowercase(Locale.US).indexOf("palette") != -1)
                        }
                    }
                }
            }
            // The parsed object is kept whether or not it held "error"; on a parse failure it is
            // not set, and the error flag and message are set instead.
            result.setSourceInfo(jObject)
        } catch (e: JSONException) {
            result.setError(true)
            val msg = e.localizedMessage
            result.setErrorMessage(msg ?: e.message)
        }

        return result
    }
}
