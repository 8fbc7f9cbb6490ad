package com.miberen.mapapp

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.miberen.mapapp.LayerCheck.CheckResult
import java.io.File
import lib.R
import util.ExceptionMessages
import util.Logger

/**
 * Abstract check that provide basic implementation of [LayerCheck].
 *
 * @param label the check's label.
 * @param progressLabel The label when the check is running.
 */
abstract class AbstractCheck(ctx: Context, val label: CheckResult, private val progressLabel: String = ctx.getString(
    R.string.checking)) : LayerCheck {

    override val needsProVersion = false

    /**
     * `false` by default.
     */
    override var passed = false
    /**
     * Starts true, so the label and details show the progress text until the first run finishes.
     */
    override var inProgress = true
    var detailsMsg: CheckResult? = null
    private var took = 0L

    override fun getDetails(ctx: Context): String {
        if (inProgress) return progressLabel

        // A stored detail message takes precedence over the generic OK or error text.
        return detailsMsg?.`public` ?: if (passed) ctx.getString(R.string.ok)
        else ctx.getString(R.string.error)
    }
    override fun getCheckIconResource(large: Boolean): Int = if (large) R.drawable.check_large else R.drawable.check_small

    override fun runCheck(ctx: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
        inProgress = true
        detailsMsg = null
        return try {
            val start = System.currentTimeMillis()
            val status = internalRunCheck(ctx, cacheRootDir)
            // Only Error counts as failure; any other status marks the check as passed.
            passed = status != LayerCheck.Status.Error
            took = System.currentTimeMillis() - start
            status
        } catch (e: Exception) {
            Logger.i(e)
            passed = false
            val condensed = ctx.getString(R.string.unknown_error)
            val msg = ExceptionMessages.getMessage(e, condensed)
            detailsMsg = CheckResult(msg)
            LayerCheck.Status.Error
        } finally {
            // Cleared whether the check returned or threw.
            inProgress = false
        }
    }

    /**
     * @param flag the outcome of the check
     * @return `LayerCheckResult.Ok` if flag is `true` otherwise `LayerCheckResult.Error`
     */
    protected fun resultFromBoolean(flag: Boolean): LayerCheck.Status {
        return if (flag) LayerCheck.Status.Ok else LayerCheck.Status.Error
    }

    override fun getLabel(ctx: Context): String {
        return if (inProgress) {
            "${label.`public`} : $progressLabel"
        } else {
            if (passed) label.`public`
            else "${label.`public`} : ${ctx.getString(R.string.error)}!"
        }
    }

    /**
     * Needs to be overriden by the actual implementation of this check (eg. tile layer check).
     *
     * @param ctx An activity context
     * @param cacheRootDir Base directory for cached files
     * @return The result of the check.
     */
    abstract fun internalRunCheck(ctx: FragmentActivity, cacheRootDir: File): LayerCheck.Status

    open fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File){
        // nop
    }
}
