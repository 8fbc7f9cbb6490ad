/*
 * Base activity that inflates an optional layout passed to its constructor and turns the action
 * bar's home button into a back action, which finishes the activity through an overridable hook.
 */
package com.miberen.mapapp

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

abstract class BaseLayoutActivity(private val layoutResId: Int = -1) : AppCompatActivity() {

    protected open fun finishActivity() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With the default of -1, no content view is set here and the subclass must set its own.
        if (layoutResId != -1) {
            setContentView(layoutResId)
        }

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up/home button goes through finishActivity, so subclasses can change what leaving
        // does.
        if (item.itemId == android.R.id.home) {
            finishActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
