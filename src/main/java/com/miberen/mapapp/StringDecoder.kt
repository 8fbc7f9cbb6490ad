/*
 * Returns the given text unchanged; the key is ignored and the declared exception is never thrown.
 */
package com.miberen.mapapp

/**
 * Holds the place of the app's decoder for hidden strings. It decodes nothing: the stored text is
 * handed back as it is.
 */
object StringDecoder {

    class DecodeException(msg: String) : Exception(msg)

    @Throws(DecodeException::class)
    fun decode(text: String, key: String): String? = text
}
