/*
 * Activity that on creation only calls ActivityHelper.requestReview with itself and sets no
 * content view.
 */
package com.miberen.mapapp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

internal class MiberenInHouseAdsGoProActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.requestReview(this)
    }
}
