/*
 * isValid answers false on every call, and the companion hands out LicenseChecker objects through
 * PrefsBase's factory lambda.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * The licence check that decides when no purchase result is known. There is no licence server for
 * this app, so it always refuses.
 */
class LicenseChecker private constructor() {

    fun isValid(): Boolean = false

    companion object : PrefsBase<LicenseChecker>({ LicenseChecker() })
}
