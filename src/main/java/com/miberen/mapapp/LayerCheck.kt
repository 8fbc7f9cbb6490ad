package com.miberen.mapapp

import android.content.Context
import androidx.fragment.app.FragmentActivity
import java.io.File

interface LayerCheck {

    /**
     * intern defaults to the public text when only one is given.
     */
    class CheckResult(val `public`: String, val intern: String = `public`) {

        /** The text for the report: the untranslated one. */
        fun toReportText(): String = intern

        companion object
    }

    /**
     * Outcome of runCheck. passed reports the same result as a boolean.
     */
    enum class Status {
        Ok,
        Warn,
        Error;

        /**
         * Gives fixed labels that match the constant names.
         */
        override fun toString(): String {
            return when (this) {
                Ok -> "Ok"
                Warn -> "Warn"
                Error -> "Error"
            }
        }
    }

    /**
     * String representation of the check.
     *
     * @param ctx the context.
     * @return The string representation of the test.
     */
    fun getLabel(ctx: Context): String

    /**
     * `true` if the check requires the PRO version to be installed; `false` otherwise.
     */
    val needsProVersion: Boolean

    /**
     * The details. E.g. for the scale check if the scale is correct the scale and if the check failed more a helpful string.
     *
     * @param ctx the context
     * @return the details.
     */
    fun getDetails(ctx: Context): String


    /**
     * `true` if the check passed; `false` otherwise.
     */
    val passed: Boolean

    /**
     * Run the check.
     *
     * @param activity the activity.
     * @param file the local map file to check.
     * @return The result. Also check [passed] for the result.
     */
    fun runCheck(activity: FragmentActivity, file: File): Status

    /**
     * `true` if this test is currently running; `false` otherwise.
     */
    val inProgress: Boolean

    /**
     * @param passed If the check has passed or not
     * @return The resource Id for the icon representing the check state
     */
    fun getCheckIconResource(passed: Boolean): Int
}
