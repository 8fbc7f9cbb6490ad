/*
 * Instances come only from create. The factories list is public and mutable, so callers can read
 * or change it directly.
 */
package registry

import provider.ProviderFactory

/**
 * The provider factories of the app, in the order they were added.
 */
class ProviderRegistry private constructor() {

    val factories = ArrayList<ProviderFactory>()

    fun add(factory: ProviderFactory) {
        factories.add(factory)
    }

    companion object {
        fun create() = ProviderRegistry()
    }
}
