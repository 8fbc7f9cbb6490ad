/*
 * Every variant ends in getMessage, which tries the exception's localized message, then the given
 * default, then the class's simple name.
 */
package util

import android.content.Context

/**
 * The text shown for an exception: its message, or a fallback when it carries none.
 */
object ExceptionMessages {

    /**
     * E.g. an IOException without a message and with a null default reads "IOException".
     */
    fun getMessage(e: Throwable, default: String?): String = e.localizedMessage ?: default ?: e.javaClass.simpleName

    /**
     * Falls back to the platform's generic error text.
     */
    fun getMessage(e: Throwable, ctx: Context): String =
        getMessage(e, ctx.getString(android.R.string.unknownName))

    fun messageOrDefault(e: Throwable, default: String?): String = getMessage(e, default)

    fun describe(e: Throwable, default: String?): String = getMessage(e, default)

    /**
     * messageFor, message, userMessage and the two extensions pass no default, so they fall back
     * to the class name.
     */
    fun messageFor(e: Throwable): String = getMessage(e, null)

    fun message(e: Throwable): String = getMessage(e, null)

    fun userMessage(e: Throwable): String = getMessage(e, null)
}

/** The text shown to the user for this exception. */
fun Throwable.readableMessage(): String = ExceptionMessages.userMessage(this)

/**
 * The text shown for this exception.
 */
fun Throwable.toErrorMessage(): String = ExceptionMessages.getMessage(this, null)
