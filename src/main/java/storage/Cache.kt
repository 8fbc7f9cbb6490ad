/*
 * Making a Cache creates its folder and any missing parents.
 */
package storage

import java.io.File

/**
 * A folder of cached files; it is created with the cache.
 *
 * @param dir The folder.
 */
class Cache(dir: File) {
    init {
        dir.mkdirs()
    }
}
