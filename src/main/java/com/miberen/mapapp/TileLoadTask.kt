/*
 * Fetches one map tile's bitmap for the executor, trying local sources before the network. run
 * sends a tile of a CachedTileLayer that reports it as not cached to a bundled asset. Otherwise
 * run walks the layer's load types through the file-system and database readers. Only when none
 * yields a bitmap and the executor is not cancelled does it call loadTile. loadTile downloads by
 * the layer's single loadType, into a file or into the layer's database, and reports a status;
 * results reach the executor through setResult and notifyStatus.
 */
package com.miberen.mapapp

import android.content.Context
import android.content.res.AssetManager
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Loads a tile
 */
class TileLoadTask(
        ctx: Context,
        private val executor: TileExecutor,
        tile: MapTile
) : BaseTileTask(tile) {

    /**
     * Set only by downloadToFile, so it stays null when the layer downloads into a database;
     * loadTile's generic exception handler reads it to delete a leftover file.
     */
    private var targetFile: File? = null
    private val assets: AssetManager = ctx.assets
    /**
     * Built on first use, so a layer that never touches a database never creates it.
     */
    private val mbTileStore: BitmapCache by lazy { BitmapCache() }

    /**
     * [SSLContext] whose socket factory is used for https connections of layers that ask for it.
     */
    private val sslContext: SSLContext by lazy { AppLogs.SslContextFactory.create() }

    /**
     * Downloads into a sibling temp file, decodes it, and moves it onto the final path only when a
     * bitmap came out, so a broken download is not left at the tile's path.
     */
    private fun downloadToFile(tile: MapTile): Boolean {
        val conn: HttpURLConnection = openConnection(tile)
        // Reading responseCode opens the connection, and the code is kept for the error report in
        // finally; a connect failure throws here, before any file exists.
        val responseCode = conn.responseCode
        val targetFile = executor.targetFileFor(tile)
        this.targetFile = targetFile
        // A null target returns before the try, so no retrieve error is reported and nothing is
        // cleaned up.
        if (targetFile == null) return false
        // Example: target 12.png gets the temp file 12.png.dwn in the same directory, so the later
        // renameTo stays within one folder.
        val tmpFile = File(targetFile.parentFile, "${targetFile.name}.dwn")
        var success = false

        try {
            conn.inputStream.use { istream -> FileOutputStream(tmpFile).use { it -> istream.copyTo(it, DEFAULT_BUFFER_SIZE) } }

            var deleteTmpFile = false
            var fitted: Bitmap? = null
            FileInputStream(tmpFile).use {
                val decoded = BitmapFactory.decodeStream(it)
                // A null from decoding or from transformTile counts as a corrupt tile.
                val bitmap = decoded?.let { b -> tile.layer.transformTile(tile, b) }
                if (bitmap == null) {
                    AppLogs.Logger.d("Deleted corrupted tile ${tmpFile.absolutePath}")
                    deleteTmpFile = true
                } else {
                    executor.setResult(tile, TileResult(bitmap))
                    success = true
                    // Identity, not equality, tells whether transformTile returned a new object;
                    // an untouched tile keeps its downloaded bytes.
                    if (bitmap !== decoded) fitted = bitmap
                }
            }
            // A tile that the layer fitted is kept as it shows.
            fitted?.let { b -> FileOutputStream(tmpFile).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) } }
            if (deleteTmpFile) {
                tmpFile.delete()
            }

            /*
            If success, rename tmp-file to final tile-file
             */
            if (success) {
                tmpFile.renameTo(targetFile)
            }
        } catch (e: Exception) {
            AppLogs.Logger.e(e)
            success = false
        } finally {
            // On cancel both the final and the temp file are removed, even after a successful
            // rename.
            if (isCancelled()) {
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
            }

            // Under NoRetry a failure is stored as an Error_Retrieve result carrying the HTTP
            // code; other retry modes store no result here.
            if (!success && tile.layer.retryMode == TiledMapLayer.RetryMode.NoRetry) {
                reportRetrieveError(tile, responseCode)
            }
        }

        return success
    }

    /**
     * Buffers the whole body in memory and saves the raw bytes to the database only after they
     * decoded. Exceptions are not caught here and reach loadTile's handlers.
     */
    private fun downloadToMbTiles(tile: MapTile): Boolean {
        val conn: HttpURLConnection = openConnection(tile)
        var success = false

        try {
            val byteArray = conn.inputStream.use { readBytes(it) }
            ByteArrayInputStream(byteArray).use {
                val bitmap = BitmapFactory.decodeStream(it)
                if (bitmap != null) {
                    success = true
                    executor.setResult(tile, TileResult(bitmap))
                }
            }

            if (success) {
                // A failed save is only logged; the bitmap is already with the executor, so the
                // method still returns true.
                try {
                    tile.layer.database?.let {
                        mbTileStore.saveTileData(it, tile, byteArray)
                    }
                } catch (e: Exception) {
                    AppLogs.Logger.e(e)
                }
            }
        } finally {
            if (!success && tile.layer.retryMode == TiledMapLayer.RetryMode.NoRetry) {
                reportRetrieveError(tile, conn.responseCode)
            }
        }

        return success
    }

    private fun reportRetrieveError(tile: MapTile, responseCode: Int) {
        val tr = TileResult(TileResult.Status.Error_Retrieve)
        tr.responseCode = responseCode
        executor.setResult(tile, tr)
    }

    private fun getTileDirectory(tile: MapTile): File? {
        // Layers flagged by isCacheIntern use the executor's internal directory, all others the
        // external one.
        return if (tile.layer.isCacheIntern()) executor.internalDir else executor.externalDir
    }

    /**
     * Open a URL-connection for a tile.
     */
    private fun openConnection(tile: MapTile): HttpURLConnection {

        val conn = URL(tile.url).openConnection() as HttpURLConnection
        // Values are milliseconds. A timeout that escapes the download methods reaches loadTile as
        // SocketTimeoutException and is reported as LoadFail.
        conn.connectTimeout = 5000
        conn.readTimeout = 10000

        tile.layer.prepareRequest()

        // The factory is set before any caller reads responseCode, which is what opens the
        // connection.
        if (tile.layer.isSslEnabled && conn is HttpsURLConnection) {
            applySslSocketFactory(conn)
        }

        return conn
    }

    /**
     * Decodes the layer's asset image as this tile's bitmap. A null decode sets no result and
     * sends no status, and finish still runs.
     */
    private fun loadFromAssets() {
        AppLogs.Logger.d("OOB Runnable run() ...")
        try {
            assets.open(tile.layer.assetPath).use { istream ->
                val bitmap = BitmapFactory.decodeStream(istream)
                bitmap?.let {
                    executor.setResult(tile, TileResult(it))
                    executor.notifyStatus(TileLoadListener.LoadStatus.LoadSuccess, tile)
                }
            }
        } catch (e: IOException) {
            AppLogs.Logger.e(e)
            executor.notifyStatus(TileLoadListener.LoadStatus.LoadFail, tile)
        } catch (e: OutOfMemoryError) {
            AppLogs.Logger.e(e)
            // Running out of memory goes to executor.fail instead of a LoadFail status.
            executor.fail(tile)
        } finally {
            executor.finish(tile)
        }
    }

    private fun readBytes(it: InputStream): ByteArray {
        return it.use { input -> input.readBytes() }
    }

    /**
     * setBusy brackets the whole attempt and finish runs on every exit. No status is sent once the
     * task is cancelled.
     */
    private fun loadTile(tile: MapTile) {
        try {
            setBusy(true)
            val success = when (tile.layer.loadType) {
                TiledMapLayer.LoadType.FileSystem -> downloadToFile(tile)
                TiledMapLayer.LoadType.MBTile -> downloadToMbTiles(tile)
            }

            if (!isCancelled()) {
                val msg = if (success)
                    TileLoadListener.LoadStatus.LoadSuccess
                else
                    TileLoadListener.LoadStatus.LoadFail

                executor.notifyStatus(msg, tile)
            }
        } catch (e: SocketTimeoutException) {
            AppLogs.Logger.e(e)
            if (!isCancelled()) executor.notifyStatus(TileLoadListener.LoadStatus.LoadFail, tile)
        } catch (e: Exception) {
            AppLogs.Logger.e(e)
            // Any other error removes the file downloadToFile may have written and reports
            // RetrieveFail, unlike the plain LoadFail sent for a timeout.
            targetFile?.let {
                if (it.exists()) it.delete()
            }
            if (!isCancelled()) {
                executor.notifyStatus(TileLoadListener.LoadStatus.RetrieveFail, tile)
            }
        } finally {
            executor.finish(tile)
            setBusy(false)
        }
    }

    /**
     * Apply the socket factory of [sslContext] to the connection.
     */
    private fun applySslSocketFactory(connection: HttpsURLConnection) {
        try {
            connection.sslSocketFactory = sslContext.socketFactory
        } catch (e: Exception) {
            // A failure is only logged; the connection is still returned and used.
            AppLogs.Logger.e(e)
        }
    }

    /**
     * Returns true only when the stored file decoded. A tile with no file path returns false
     * before the try, with no status and no finish call.
     */
    private fun loadFromFileSystem(tile: MapTile): Boolean {

        val tileFile = tile.getFile(getTileDirectory(tile)) ?: return false

        try {
            var deleteFile = false
            FileInputStream(tileFile).use {
                val bitmap = BitmapFactory.decodeStream(it)
                if (bitmap == null) {
                    deleteFile = true
                    AppLogs.Logger.d("Deleted corrupted tile ${tileFile.absolutePath}")
                } else {
                    executor.setResult(tile, TileResult(bitmap))
                }
            }
            if (deleteFile) {
                if (tileFile.delete()) {
                    AppLogs.Logger.d("Tile file deleted !!")
                }
                // Without a bitmap the tile is downloaded again.
                executor.notifyStatus(TileLoadListener.LoadStatus.LoadFail, tile)
                return false
            }
            executor.notifyStatus(TileLoadListener.LoadStatus.LoadSuccess, tile)
        } catch (e: FileNotFoundException) {
            AppLogs.Logger.e(e)
            executor.notifyStatus(TileLoadListener.LoadStatus.LoadFail, tile)
            return false
        } catch (e: IOException) {
            AppLogs.Logger.e(e)
            executor.notifyStatus(TileLoadListener.LoadStatus.LoadFail, tile)
            return false
        } catch (e: OutOfMemoryError) {
            AppLogs.Logger.e(e)
            executor.fail(tile)
            return false
        } finally {
            executor.finish(tile)
        }
        return true
    }

    /**
     * No database returns false with no status, a missing bitmap reports LoadFail, and an
     * exception is only logged.
     */
    private fun loadFromDatabase(tile: MapTile): Boolean {
        try {
            val db = tile.layer.database ?: return false

            val bitmap = mbTileStore.getTileBitmapFor(db, tile)
            if (bitmap != null) {
                executor.setResult(tile, TileResult(bitmap))
                executor.notifyStatus(TileLoadListener.LoadStatus.LoadSuccess, tile)
                return true
            }
            executor.notifyStatus(TileLoadListener.LoadStatus.LoadFail, tile)
        } catch (e: Exception) {
            AppLogs.Logger.e(e)
        }

        return false
    }

    override fun run() {
        var success = false

        val tmpLayer = tile.layer
        // Example: a CachedTileLayer tile whose x, y, zoom is not cached takes the asset image and
        // never reaches the local readers or the network.
        if (tmpLayer is CachedTileLayer && !tmpLayer.isTileCached(tile.x, tile.y, tile.zoom)) {
            loadFromAssets()
            return
        } else {
            // The load types run in order until one succeeds; the later ones are skipped then.
            tile.layer.loadTypes.forEach {
                success = success || when (it) {
                    TiledMapLayer.LoadType.FileSystem -> loadFromFileSystem(tile)
                    TiledMapLayer.LoadType.MBTile -> loadFromDatabase(tile)
                }
            }
        }
        // The check reads the executor's cancel state, not this task's. A download runs only when
        // every local reader returned false.
        if (!success && !executor.isCancelled()) {
            loadTile(tile)
        }
    }
}
