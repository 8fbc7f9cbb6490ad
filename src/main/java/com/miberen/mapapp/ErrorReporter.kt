/*
 * Receives a title and a message describing a problem in layer setup.
 */
package com.miberen.mapapp

/**
 * Told about a problem while a layer is set up.
 */
interface ErrorReporter {
    fun reportError(title: String, msg: String)
}
