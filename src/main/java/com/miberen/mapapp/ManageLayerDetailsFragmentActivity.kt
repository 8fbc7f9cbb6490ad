/*
 * Hosts the layer details fragment. It sets up the up button, the layout and optional edge-to-edge
 * insets, then copies the layerId, layerUUIDString and show_active extras into the fragment's
 * arguments and adds the fragment to the root layout.
 */
package com.miberen.mapapp

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.miberen.mapapp.ui.UiFeatures
import res.IdRes
import res.LayoutRes

/**
 * Shows a [ManageLayerDetailsFragment].
 *
 */
class ManageLayerDetailsFragmentActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setContentView(LayoutRes.activityManageLayerDetails)

        if (UiFeatures.isEdgeToEdge()) {
            val root = findViewById<LinearLayout>(IdRes.layer_details_root)
            UiFeatures.applyEdgeToEdge(root)
            enableEdgeToEdge()
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Missing extras fall back to layerId 0, a null UUID and show_active true.
            val layerId = intent.getLongExtra("layerId", 0L)
            val uuid = intent.getStringExtra("layerUUIDString")
            val showActive = intent.getBooleanExtra("show_active", true)

            val mlDetailsFrag = ManageLayerDetailsFragment()
            val args = Bundle()
            args.putLong("layerId", layerId)
            args.putString("layerUUIDString", uuid)
            args.putBoolean("show_active", showActive)
            mlDetailsFrag.arguments = args

            supportFragmentManager.beginTransaction().add(IdRes.layer_details_root, mlDetailsFrag).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up button closes this activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {}
}
