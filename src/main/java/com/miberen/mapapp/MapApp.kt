/*
 * Lazily builds one CamapsMapAppSpecifics per process with double-checked locking; getInstance is
 * an alias of getLayerProvider.
 */
package com.miberen.mapapp

import android.app.Application
import android.content.Context

/**
 * The app's map layer provider: this edition's [CamapsMapAppSpecifics], made once per process.
 */
object MapApp {

    /**
     * Volatile, so a thread that skips the lock still sees a fully published provider.
     */
    @Volatile
    private var provider: MapLayerProvider? = null

    fun getLayerProvider(ctx: Context): MapLayerProvider =
        provider ?: synchronized(this) { provider ?: CamapsMapAppSpecifics().also { provider = it } }

    fun getInstance(ctx: Context): MapLayerProvider = getLayerProvider(ctx)

    fun from(ctx: Context): MapApp = this

    /**
     * The provider's feature module (the Pro upgrade on Play Billing).
     */
    fun getFeatureModule(app: Application): FeatureModule = getLayerProvider(app).createCacheTask(app)
}
