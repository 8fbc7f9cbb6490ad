package com.miberen.mapapp

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import util.FileUtils
import java.io.File
import java.util.Collections

object StorageLocator {

    /**
     * One candidate storage folder. Its free space is measured once, when the entry is created.
     */
    class StorageEntry(
        val file: File,
        val label: String,
        val availableBytes: Long,
        private val primary: Boolean,
        val isRemovable: Boolean) {

        var isAvailable = false //set for the app-specific storage locations
        var isSelected = false
    }

    /**
     * Sorts by free space, largest first. A null entry counts as 0 bytes.
     */
    private class StorageSizeComparator : Comparator<StorageEntry> {
        override fun compare(o1: StorageEntry?, o2: StorageEntry?): Int {
            return (o2?.availableBytes ?: 0).compareTo(o1?.availableBytes ?: 0)
        }
    }

    /**
     * StatFs throws for a path it cannot stat, so callers pass only directories that exist.
     */
    private fun getAvailableBytes(file: File): Long {
        val statFs = StatFs(file.absolutePath)
        return statFs.availableBytes
    }

    private fun createEntry(context: Context, file: File, primary: Boolean, removable: Boolean, selectedPath: String?): StorageEntry {
        val availBytes = getAvailableBytes(file)
        // Callers pass `i != 0` as primary, so the first external files dir gets the
        // internal_storage label and every later one gets sd_card.
        val label = context.getString(if (primary) ResourceIdsSecondary.sd_card else ResourceIdsSecondary.internal_storage)
        return StorageEntry(file, label, availBytes, primary, removable).also {
            // Exact string match on the absolute path, so a path that differs only by a trailing
            // slash is not selected.
            if (selectedPath != null && selectedPath == file.absolutePath) it.isSelected = true
        }
    }

    fun findStorageVolumes(ctx: Context, selectedPath: String?): ArrayList<StorageEntry> {
        val packageName = ctx.packageName
        val locations: ArrayList<StorageEntry> = ArrayList<StorageEntry>()
        // Entries can be null when a volume is not mounted, hence the `?: continue` below.
        val externalFilesDirs: Array<File?> = ContextCompat.getExternalFilesDirs(ctx, null)

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //get default storage for the miberen stuff (up to Android 9 (API 28)).
            val defaultMiberenDir = Environment.getExternalStorageDirectory()
            if (defaultMiberenDir.exists()) {
                if (FileUtils.isWritableDir(defaultMiberenDir)) {
                    val file = File(defaultMiberenDir, "miberen")
                    if (file.exists() && FileUtils.isWritableDir(file)) {
                        locations.add(createEntry(ctx, file, false, true, selectedPath))
                    }
                }
            }

            //get all the other external storage locations for app-specific directories.
            for (i in externalFilesDirs.indices) {
                val file = externalFilesDirs[i] ?: continue
                if (file.exists()) {
                    //Build a "miberen" sub-folder based on the given (app specific) root so we have something similar to
                    //the folder that is returned in case of the `defaultMiberenDir`.
                    //The root of that directory is found by evaluating its path:
                    ///storage/9C33-6BBD/Android/data/com.miberen.mapapp/files
                    ///storage/9C33-6BBD is what we want as root
                    val absPath = file.absolutePath // /storage/9C33-6BBD/Android/data/com.miberen.mapapp/files
                    // With /storage/9C33-6BBD/Android/data/com.miberen.mapapp/files the prefix is
                    // .../Android/data/. Its parent is .../Android, and that parent is
                    // /storage/9C33-6BBD. The first occurrence of the package name is used.
                    val packageNameIndex = absPath.indexOf(packageName)
                    if (packageNameIndex != -1) {
                        val rootEntry = absPath.substring(0, packageNameIndex)
                        val rootFile = File(rootEntry)
                        if (rootFile.exists()) {
                            val androidFolder = rootFile.parentFile
                            val storageRoot = androidFolder?.parentFile
                            if (storageRoot != null && storageRoot.exists()) {
                                if (FileUtils.isWritableDir(storageRoot)) {
                                    val miberenFolder = File(storageRoot, "miberen")
                                    if (miberenFolder.exists() && FileUtils.isWritableDir(miberenFolder)) {
                                        // The miberen folder is only listed when it already
                                        // exists. It is never created here.
                                        locations.add(createEntry(ctx, miberenFolder, i != 0, false, selectedPath))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //add all the available app-specific storage locations
        for (i in externalFilesDirs.indices) {
            val file = externalFilesDirs[i] ?: continue
            if (file.exists() && FileUtils.isWritableDir(file)) {
                createEntry(ctx, file, i != 0, false, selectedPath).apply {
                    isAvailable = true
                    locations.add(this)
                }
            }
        }

        if (locations.isNotEmpty()) {
            // Collections.sort is stable, so entries with equal free space keep their insertion
            // order.
            Collections.sort(locations, StorageSizeComparator())
        }

        // Can be empty when no location is writable.
        return locations
    }
}
