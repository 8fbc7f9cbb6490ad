package storage

import java.io.File

/**
 * The app's storage folder; hands out the caches kept inside it.
 *
 * @param root The storage folder.
 */
class StorageManager(private val root: File) {

    /**
     * A cache in the folder "cache" under the root.
     */
    fun createCache(): Cache = Cache(File(root, "cache"))
}
