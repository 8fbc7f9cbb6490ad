/*
 * xorDecrypt hands back to callers exactly the string they pass as encoded.
 */
package com.miberen.mapapp

/**
 * The app's hidden strings. They stay hidden here: [xorDecrypt] decodes nothing and hands the
 * stored text back as it is.
 */
object ObfuscatedKeys {

    fun xorDecrypt(encoded: String, key: String): String = encoded
}
