/*
 * Lets the user pick a folder that holds a plain zoom/x/y tile cache, then scans it for its zoom
 * range, tile format and a starting position, previews it and saves it as a layer. A picked folder
 * reaches onFolderPicked, which runs ScanFolderTask. scanFolder lists the numeric zoom folders and
 * walks them with FileCollector until it finds one image tile, then derives coordinates from that
 * tile's path. applyScanResult stores a valid result in folderInfo and enables the test button.
 * createTestLayer and saveLayerAndFinish both build a LocalPathTileLayer from that stored info,
 * and foundTileFile is written by FileCollector and read back by scanFolder.
 */
package com.miberen.mapapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.miberen.mapapp.util.FileBrowseActivity
import util.FileUtils
import helpers.FileWalker
import layers.LayerKeys
import res.IdRes
import tasks.DialogAsyncTask
import java.io.File
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

class CacheLayerFragment : Fragment() {

    /**
     * Result of one folder scan; valid stays false unless the folder has numeric zoom folders and
     * at least one of them holds an image tile.
     */
    class CacheFolderInfo(val folder: File) {
        var valid: Boolean = false
        var minZoom = 0
        var maxZoom = 0
        var extension: String? = null
        var suffix: String? = null

        var lon = 0.0
        var lat = 0.0

        var baseZoom = 0
    }

    private lateinit var etPath: EditText
    private lateinit var etName: EditText
    private lateinit var etMinZoom: EditText
    private lateinit var etMaxZoom: EditText
    private lateinit var btBrowse: Button
    private lateinit var btTest: Button

    private lateinit var mapViewRoot: View
    private lateinit var mapPreviewFragment: TileMapPreviewFragment

    /**
     * Set only by applyScanResult, and only from a valid scan; null until then.
     */
    private var folderInfo: CacheFolderInfo? = null
    private var foundTileFile: File? = null

    private val tileMath = TileMath()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutRes.fragmentAddCacheLayer, container, false)

        etPath = view.findViewById(IdRes.etPath)
        etName = view.findViewById(IdRes.etName)
        etMinZoom = view.findViewById(IdRes.etMinZoom)
        etMaxZoom = view.findViewById(IdRes.etMaxZoom)

        btBrowse = view.findViewById(IdRes.btBrowse)
        btBrowse.setOnClickListener { openFolderBrowser(it) }

        btTest = view.findViewById(IdRes.btTest)
        btTest.setOnClickListener { onTestButtonClick(it) }
        // Stays disabled until a valid scan, which is what lets createTestLayer assume folderInfo
        // is set.
        btTest.isEnabled = false

        mapViewRoot = view.findViewById(IdRes.mapViewRoot)
        mapPreviewFragment = childFragmentManager.findFragmentById(IdRes.mapPreview) as TileMapPreviewFragment

        return view
    }

    @Suppress("UNUSED_PARAMETER")
    private fun openFolderBrowser(v: View) {
        val browseIntent = Intent(activity, FileBrowseActivity::class.java)
        browseIntent.putExtra("de.miberen.tilemapview.util.HINTTEXT", getString(ResourceIdsSecondary.folderBrowseHint))
        browseIntent.action = "de.miberen.tilemapview.util.PICK_FOLDER"
        // The activity's startActivityForResult is used, so the pick result with request code 1
        // goes to the hosting activity rather than to this fragment.
        activity?.startActivityForResult(browseIntent, 1)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onTestButtonClick(v: View) {
        createTestLayer()
    }

    private fun createTestLayer() {
        val ctx = requireContext()
        val localPathTileLayer = LocalPathTileLayer()
        val layerName = etName.text.toString().trim()
        // Non-null here because the test button is enabled only after applyScanResult has stored a
        // valid result.
        val folderInfo = folderInfo!!

        // The 256 matches the tile size scanFolder uses when it turns tile indices into
        // coordinates.
        val localPathTileLayerCfg = TiledMapLayer.InitConfig(
            "",
            layerName,
            folderInfo.folder.absolutePath,
            folderInfo.extension,
            folderInfo.minZoom,
            folderInfo.maxZoom,
            256,
            true,
            false
        )
        localPathTileLayer.initialize(ctx, localPathTileLayerCfg, null)

        mapPreviewFragment.showPreview(ctx, TileMapPreviewFragment.PreviewConfig(localPathTileLayer, folderInfo.lat, folderInfo.lon, folderInfo.baseZoom, true, true, true))

        mapViewRoot.visibility = View.VISIBLE

        (activity as AddLocalCacheLayerFragmentActivity).onPreviewShown()
    }

    fun onFolderPicked(folder: Uri) {
        ScanFolderTask(requireActivity()).execute(File(folder.path))
    }

    fun saveLayerAndFinish() {
        // Does nothing before a valid scan; if addLayer yields null, no message is shown and the
        // activity stays open.
        folderInfo?.also { folderInfo ->
            val ctx = requireContext()
            val localPathTileLayer = LocalPathTileLayer()
            val layerName = etName.text.toString().trim()

            val localPathTileLayerCfg = TiledMapLayer.InitConfig(
                "",
                layerName,
                folderInfo.folder.absolutePath,
                folderInfo.extension,
                folderInfo.minZoom,
                folderInfo.maxZoom,
                256,
                true,
                false
            )
            localPathTileLayer.initialize(ctx, localPathTileLayerCfg, null)

            LayerKeys.getInstance(ctx).addLayer(ctx, localPathTileLayer, folderInfo.folder)?.also {
                Toast.makeText(
                    activity,
                    ResourceIdsSecondary.layerSavedMessage,
                    Toast.LENGTH_SHORT
                ).show()
                activity?.finish()
            }
        }
    }

    companion object {
        private val IMAGE_EXTENSIONS = arrayOf("png", "jpg", "jpeg", "gif")
    }

    inner class ScanFolderTask(ctx: FragmentActivity) : DialogAsyncTask(ctx, false, true) {

        override fun doInBackground(vararg params: Any?): Any? {
            // The first parameter must be the folder File that onFolderPicked passes in.
            return scanFolder(params[0] as File)
        }

        protected fun scanFolder(vararg params: File): CacheFolderInfo {
            val folder = params[0]
            val folderInfo = CacheFolderInfo(folder)
            // Only whole names of one or two digits count as zoom folders, for example "7" and
            // "07" but not "123" or "7a".
            val pattern = Pattern.compile("[0-9]{1,2}") // 0-99

            /* scan to see if we have a valid plain tile cache */
            val zoomLevelFolderNames = folder.list { dir, name ->
                matchesNumericName(pattern, dir, name)
            } ?: return folderInfo
            // folder.list gives null when the path is not a listable directory, and the scan then
            // returns early with valid false; an empty list also leaves valid false.
            folderInfo.valid = zoomLevelFolderNames.isNotEmpty()
            var minZoom = Int.MAX_VALUE
            var maxZoom = Int.MIN_VALUE

            /* get the min and max zoom levels */
            for (zoomLevelFolderName in zoomLevelFolderNames) {
                val zi = zoomLevelFolderName.toInt()
                minZoom = minOf(zi, minZoom)
                maxZoom = max(zi, maxZoom)
            }
            // Example: folders "3", "10" and "7" give minZoom 3 and maxZoom 10, and a folder "25"
            // would have its maxZoom clamped to 21.
            folderInfo.minZoom = max(0, minZoom)
            folderInfo.maxZoom = min(21, maxZoom)
            var tileFile: File? = null

            /* get an example tile file */
            val tfc = FileCollector(folderInfo)
            // Numeric order makes the walk start at the lowest zoom, for example "3", "7", "10"
            // instead of the string order "10", "3", "7".
            zoomLevelFolderNames.sortWith(NumericStringComparator())
            for (zoomLevelFolderName in zoomLevelFolderNames) {
                tileFile = File(folder, zoomLevelFolderName)
                FileUtils.walkFiles(tileFile, tfc)
                // The loop stops at the first zoom folder in which the collector found an image
                // and keeps tileFile non-null; a folder without one resets tileFile to null, so
                // tileFile ends null only if no folder had a tile.
                if (tfc.isCancelled()) break
                else tileFile = null
            }

            /* get the lon, lat and initial zoom level for this tile cache */
            if (tileFile != null) {
                // Reads the file that FileCollector recorded, not tileFile, which is only the zoom
                // folder.
                foundTileFile?.also { file ->
                    val parts = file.absolutePath.split(File.separator.toRegex()).toTypedArray()
                    val bits = mutableListOf<String>()
                    // Drops trailing empty path parts by keeping everything up to the last
                    // non-empty one.
                    for (i in parts.indices.reversed()) {
                        if (parts[i].isNotEmpty()) {
                            bits.addAll(parts.copyOfRange(0, i + 1))
                            break
                        }
                    }
                    val finalParts = bits.toTypedArray()

                    // Example: ".../tiles/5/17/11.png" with extension ".png" gives x = 17 from the
                    // parent folder, xtile = 11 from the file name before the extension, and
                    // baseZoom = 5 from the folder above; x feeds the longitude and xtile the
                    // latitude at that zoom.
                    if (finalParts.size > 2) {
                        val xTmp = finalParts[finalParts.size - 1]
                        val x = finalParts[finalParts.size - 2].toLong()
                        val xtile = xTmp.substring(0, xTmp.indexOf(folderInfo.extension!!)).toLong()
                        folderInfo.baseZoom = finalParts[finalParts.size - 3].toInt()

                        folderInfo.lon = tileMath.tileIndexToLon(x, folderInfo.baseZoom, 256)
                        folderInfo.lat = tileMath.tileIndexToLat(xtile, folderInfo.baseZoom, 256)
                    }
                }
            } else {
                // No zoom folder held an image tile, so the folder is rejected even if zoom
                // folders exist.
                folderInfo.valid = false
            }

            return folderInfo
        }

        protected fun applyScanResult(result: CacheFolderInfo?) {
            // Only a valid result is stored, so the stored info, the fields and the test button
            // keep to the last folder with tiles.
            if (result?.valid == true) {
                folderInfo = result
                etPath.setText(result.folder.absolutePath)
                etName.setText(result.folder.name)
                etMinZoom.setText("${result.minZoom}")
                etMaxZoom.setText("${result.maxZoom}")

                btTest.isEnabled = true
            }
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            applyScanResult(result as CacheFolderInfo?)
        }

        private fun matchesNumericName(pattern: Pattern, dir: File, name: String): Boolean {
            // dir is not used; only the name is tested, and matches() requires the whole name to
            // fit the pattern.
            return pattern.matcher(name).matches()
        }

        /**
         * Collect a single tile file for the given folder info.
         */
        internal inner class FileCollector(private val info: CacheFolderInfo) : FileWalker.Callback() {
            /**
             * Becomes true with the first image tile; isCancelled reports it, and scanFolder
             * checks that to stop at the current zoom folder.
             */
            private var found = false

            fun collectFile(f: File) {
                val ext = FileUtils.getFileExtension(f)
                if (ext != null && ext.isNotEmpty()) {
                    var foundExt = ext.trim().toString()
                    // An extension that contains "_" sets suffix to "_" and loses its last
                    // character, for example "png_" becomes "png".
                    if (foundExt.contains("_")) {
                        info.suffix = "_"
                        foundExt = foundExt.substring(0, foundExt.length - 1)
                    }
                    // Matching is case-sensitive, so "PNG" or "JPG" is not accepted; the stored
                    // extension gets a leading dot, for example ".jpg".
                    if (IMAGE_EXTENSIONS.contains(foundExt)) {
                        info.extension = ".$foundExt"
                        // Sets the fragment's field, which scanFolder reads back after the walk to
                        // parse the tile's path.
                        foundTileFile = f
                        found = true
                    }
                }
            }

            override fun onFile(value: Any?) {
                collectFile(value as File)
            }

            override fun isCancelled(): Boolean {
                return found
            }
        }
    }

    private class NumericStringComparator : Comparator<String> {
        override fun compare(lhs: String, rhs: String): Int {
            return try {
                // Names reaching this comparator have at most two digits, so the subtraction
                // cannot overflow; names that don't parse fall back to string order.
                lhs.toInt() - rhs.toInt()
            } catch (nfe: NumberFormatException) {
                lhs.compareTo(rhs)
            }
        }
    }
}
