/*
 * String helpers for joining parts, parsing legacy HTML and reading string resources.
 */
package com.miberen.mapapp

import android.content.Context
import android.text.Spanned
import androidx.core.text.HtmlCompat

object StringHelper {

    fun concat(vararg parts: Any): String {
        val sb = StringBuilder()
        for (a in parts) {
            // Strings are appended as they are; any other value goes through toString.
            val str = if (a is String) a else a.toString()
            sb.append(str)
        }

        return sb.toString()
    }

    fun fromHtml(msg: String): Spanned {
        return HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun getStringWithSuffix(context: Context?, stringId: Int, vararg suffix: String): String {
        // A missing context gives an empty string instead of the resource text.
        if (context == null) return ""

        val sb = StringBuilder(getStringOrError(context, stringId))

        suffix.forEach {
            sb.append(it)
        }

        return sb.toString()
    }

    fun appendSuffix(msg: String, vararg suffix: String): String {
        val sb = StringBuilder(msg)
        suffix.forEach {
            sb.append(it)
        }

        return sb.toString()
    }

    /**
     * Return given string-resource id, provided by given [Context].
     * Application's context used.
     *
     * @param c [Context].
     * @param strId String-resource-id.
     * @return String.
     */
    fun getStringOrError(c: Context?, strId: Int): String {
        // Without an application context, a fixed error marker is returned instead of throwing.
        if (c?.applicationContext == null) return "err: frs!"

        return c.applicationContext.resources.getString(strId)
    }
}
