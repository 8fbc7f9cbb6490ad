/*
 * Lazy app-wide instance whose creator is handed the application context rather than whatever
 * context the caller had.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * Base of the companions that keep one app-wide instance built from the application context.
 *
 * @param creator Makes the instance from the application context.
 */
open class PrefsBase<T>(creator: (Context) -> T) : LazyValue<T, Context>(creator) {

    /**
     * Passes the application context on, so a short-lived activity context is not what the
     * instance is built from.
     */
    override fun getOrCreate(param: Context): T = super.getOrCreate(param.applicationContext)

    /**
     * get and create are the same call.
     */
    fun get(ctx: Context): T = getInstance(ctx)

    fun create(ctx: Context): T = getInstance(ctx)
}
