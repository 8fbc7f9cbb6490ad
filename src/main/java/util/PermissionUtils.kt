package util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/**
 * Permission and battery-optimization checks.
 */
object PermissionUtils {

    /** Whether [permission] is among [permissions] and its result is granted. */
    fun isGranted(permission: String, permissions: Array<out String>, grantResults: IntArray): Boolean =
        permissions.indices.any { permissions[it] == permission && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED }

    /** Whether the system's battery optimization may stop the app in the background. */
    fun isRestrictedByBatteryOptimization(ctx: Context): Boolean =
        !(ctx.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(ctx.packageName)

    /** Asks the user to exempt the app from battery optimization. */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(ctx: Context) {
        ctx.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + ctx.packageName)))
    }
}
