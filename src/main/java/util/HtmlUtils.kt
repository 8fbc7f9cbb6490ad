package util

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Turns HTML snippets (links, simple markup) into styled text for a TextView.
 */
object HtmlUtils {

    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
