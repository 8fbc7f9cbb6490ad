package com.miberen.mapapp

/**
 * App-wide logging calls; they hand on to [util.Logger].
 */
object AppLogs {

    fun debug(msg: String?) = util.Logger.debug(msg)

    fun i(t: Throwable) = util.Logger.i(t)

    fun error(msg: String?) = util.Logger.error(msg)

    fun error(t: Throwable) = util.Logger.error(t)

    fun logError(msg: String?) = util.Logger.error(msg)

    fun logException(t: Throwable) = util.Logger.logException(t)

    object Logger {
        fun d(msg: String) = util.Logger.d(msg)

        fun e(t: Throwable) = util.Logger.e(t)

        fun log(msg: String) = util.Logger.log(msg)
    }

    /**
     * Makes the TLS context of the https connections of layers that ask for their own.
     */
    object SslContextFactory {
        fun create(): javax.net.ssl.SSLContext =
            javax.net.ssl.SSLContext.getInstance("TLS").apply { init(null, null, null) }
    }
}
