/*
 * Builds language-specific asset names from the default locale and checks for assets by opening
 * them.
 */
package util

import android.content.res.AssetManager
import java.io.IOException
import java.util.Locale

/**
 * Names of the app's bundled assets.
 */
object AssetUtils {

    /**
     * The name of the variant of an asset for the current language: "about" and ".html" give
     * "about_fr.html" in French.
     */
    fun localizedName(base: String, ext: String): String = base + "_" + Locale.getDefault().language + ext

    /**
     * Whether the asset [name] is bundled.
     */
    fun exists(assets: AssetManager, name: String): Boolean = try {
        // Opening is the check: any IOException, a missing asset included, gives false.
        assets.open(name).close()
        true
    } catch (e: IOException) {
        false
    }
}
