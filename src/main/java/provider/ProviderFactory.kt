package provider

import android.content.Context

/**
 * Makes the map providers of this edition; the provider registry holds it.
 */
@Suppress("UNUSED_PARAMETER")
class ProviderFactory(ctx: Context)
