package com.miberen.mapapp

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * A base class for modules handling additional features.
 */
abstract class FeatureModule(
    private val baseFlags: Int,
    private val freeFlags: Int,
    private val proFlags: Int) {

    /**
     * Only subclasses can set the title.
     */
    var title: String? = null
        protected set
    var items: ArrayList<ProgressListener> = ArrayList()
        private set

    interface ResultCallback {
        fun onResult(result: FeatureResult)
    }

    interface ProgressListener {
        fun onProgress(current: Int, total: Int)
    }

    enum class LicenseState {
        Pending,
        Free,
        Pro,
        Error
    }

    class FeatureResult(val state: ResultState, var value: String? = null) {

        enum class ResultState {
            OK,
            FALLBACK,
            ERROR
        }

        /**
         * Uses the default Any output, so neither state nor value appears.
         */
        override fun toString(): String {
            return super.toString()
        }
    }

    /**
     * Initializes this feature.
     *
     * @param activity the application.
     * @param callback the callback.
     */
    abstract fun init(activity: Application, callback: ResultCallback?)

    /**
     * Is this feature supported?
     *
     * @param ctx the context to use.
     * @return true if the feature is supported.
     */
    abstract fun isSupported(ctx: Context): Boolean

    /**
     * Is this feature purchased?
     *
     * @param ctx the context to use.
     * @return true if the feature is purchased.
     */
    abstract fun isPurchased(ctx: Context): Boolean


    /**
     * Is the feature currently enabled?
     *
     * By default, this checks whether the given edition matches the base flags.
     *
     * @param ctx the context to use.
     * @param edition the app edition.
     * @return `true` if the feature is enabled.
     */
    open fun isEnabled(ctx: Context, edition: Int): Boolean {
        // By default only the base flags decide, and the free and pro flags are ignored.
        return hasFlag(baseFlags, edition)
    }

    fun isEnabledForEdition(edition: Int): Boolean {
        // True when the edition shares a bit with either the free or the pro flags.
        return hasFlag(freeFlags, edition) || hasFlag(proFlags, edition)
    }

    /**
     * Prepare the feature.
     *
     * @return `true` if the feature could be prepared.
     */
    open fun onPrepare(ctx: Context, edition: Int): Boolean {
        // Defaults to false, so a subclass must override it to report success.
        return false
    }

    /**
     * Is this feature available?
     *
     * @return true if the feature is available.
     */
    open fun isAvailable(ctx: Context, edition: Int): Boolean {
        // Defaults to false, so a feature is unavailable unless a subclass overrides this.
        return false
    }

    /**
     * Stops the work that this feature has started; nothing by default.
     */
    open fun cancel() {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onShowMenu(act: FragmentActivity, menuId: Int) {}

    /**
     * Returning false means the result was not handled by this module.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    /**
     * True when any bit is shared. For example, flags 0b0110 with flag 0b0010 gives 2, which is a
     * match. A match only on the sign bit gives a negative value and counts as no match.
     */
    protected fun hasFlag(flags: Int, flag: Int): Boolean {
        return (flag and flags) > 0
    }

    companion object {
        const val MAX_ENTRIES = 8
    }

}
