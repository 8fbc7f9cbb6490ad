/*
 * Only the companion, a PrefsBase handed the private constructor, can create an instance.
 */
package prefs

import android.content.Context
import com.miberen.mapapp.PrefsBase

/**
 * The app's preferences, one instance per app. Nothing reads a member of it yet.
 */
class Preferences private constructor(ctx: Context) {

    companion object : PrefsBase<Preferences>(::Preferences)
}
