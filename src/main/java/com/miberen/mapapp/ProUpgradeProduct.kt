/*
 * Describes one upgrade product to AbstractIabManager by passing it a key string, two ProductInfo
 * entries, a price map and fixed numbers, and supplies the product's title from resources.
 * Instances come only from the companion PrefsBase factory, which casts its argument to
 * Application. The value 121193 is passed both directly to the constructor and as every price in
 * the map.
 */
package com.miberen.mapapp

import com.miberen.mapapp.AppLogs
import android.app.Application
import android.content.Context
import common.R

class ProUpgradeProduct private constructor(
    application: Application
) : AbstractIabManager(
    application,
    decryptedValue(),
    0,
    0,
    121193,
    priceHashMap(),
    products()
) {
    companion object : PrefsBase<ProUpgradeProduct>({ ProUpgradeProduct(it as Application) }) {
        // Any exception while producing the key is logged and an empty string is passed on in its
        // place.
        private fun decryptedValue(): String = try {
            ObfuscatedKeys.xorDecrypt(
                "IzwlLDwGLzsuCR4dBh4FKUwbXjctPzAqLzQjLTQ9VjQhJzwuLRInLTQ9KzQBAEUPAhYrOhQOLwwDK1oKOiMJNkMjOztaWxsZBkwfLDQYJQA0WRwLND0FAw04DzAEGzM/LDMPWxRYGEc8BRAuNxQ2CiAVGTBVH0wHBUQfKyE5HRo/NkM7IUYbCh0mKwNeBTwEPEEIBD4UAxI5LCIIPwY5C0AlWRwGIyMnJTE0CTFVRRNVNh8PKBZdPUc5OkwCAhoFDE1YITNbNiQdHwFDHR8eV1oAAx89RURUXCQaIy85JkUFIj1fXyJZJEcVBgQ0IT5fARQhCEdbQRsNWzg/FEU1XR0gD0A2LUcKLzYbJR9UCD0ZOy0qAkABJSUEJj47XR8BWAQkC0VYBw1ZPUMGN0A9XUcpKCIcWUQPOxQIQRxeWyUqDDwKWwApAAMOHR8nODwINDsKPgYtIhsANDYFWF42ATIhWDkvC00bWBsaXSYnOEE7RTQoHz0dODJaPAxVNgwIPgIlKjQ9Lzc=",
                "null"
            )
        } catch (e: Exception) {
            AppLogs.error(e)
            ""
        }

        // Returns two entries built from fixed encoded ids; they differ only in the second
        // constructor flag.
        private fun products(): List<ProductInfo> = listOf(
            ProductInfo(
                ObfuscatedKeys.xorDecrypt("DRQcGCoNXww=", "null"),
                true,
                false
            ),
            ProductInfo(
                ObfuscatedKeys.xorDecrypt("DRQcGCoDGhM=", "null"),
                false,
                false
            )
        )

        // Calls products() again to build its own entries and maps each of them to the same value,
        // 121193.
        private fun priceHashMap(): HashMap<ProductInfo, Int> {
            val list = products()
            return hashMapOf<ProductInfo, Int>().apply {
                list.forEach {
                    put(it, 121193)
                }
            }
        }
    }

    /**
     * The title comes from the common string resources and does not depend on the product entries.
     */
    override fun getDisplayName(ctx: Context): String {
        return ctx.getString(R.string.pro_upgrade_title)
    }
}
