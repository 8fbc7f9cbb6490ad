/*
 * Stores owned SKUs as a string set in the private preferences file "iab_owned"; instances come
 * from PrefsBase's factory.
 */
package com.miberen.mapapp

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the SKUs of verified purchases on the device, so they count while the store can't be
 * reached.
 */
class LocalStorage private constructor(ctx: Context) {

    private val prefs: SharedPreferences = ctx.getSharedPreferences("iab_owned", Context.MODE_PRIVATE)

    fun saveOwnedSkus(ctx: Context, skus: List<String>) {
        // Replaces the whole set, so duplicate SKUs collapse; apply writes to disk asynchronously.
        prefs.edit().putStringSet(KEY, HashSet(skus)).apply()
    }

    /**
     * Empty when nothing was ever saved.
     */
    fun loadOwnedSkus(): Collection<String> = prefs.getStringSet(KEY, null) ?: emptySet()

    companion object : PrefsBase<LocalStorage>(::LocalStorage) {
        private const val KEY = "owned_skus"
    }
}
