/*
 * A ResolverSource holding nullable resolvers and a cache created once by the StorageManager.
 */
package app.storage

import storage.Cache
import storage.StorageManager

class ResolverHolder(
    storageManager: StorageManager,
    private val resolvers: Iterable<ResolverSource?>
) : ResolverSource {
    private val cache: Cache = storageManager.createCache()
}
