/*
 * isActive, isActivityAlive and isUsable all return isAlive's answer, so a null, finishing or
 * destroyed activity gives false from each.
 */
package util

import android.app.Activity

/**
 * Whether an activity can still show UI: it exists and is neither finishing nor destroyed.
 */
object ActivityUtils {

    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    fun isActive(activity: Activity?): Boolean = isAlive(activity)

    fun isActivityAlive(activity: Activity?): Boolean = isAlive(activity)

    fun isUsable(activity: Activity?): Boolean = isAlive(activity)
}
