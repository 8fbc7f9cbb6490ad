/*
 * Creates the layer class named in the intent by reflection through its no-argument constructor,
 * opens the file at the given path as a tile source and shows either its bounds and comment or its
 * status label. Only a source that is enabled and has bounds enables Save and goes on to
 * initialize the layer, named after the file without extension, and add its config view.
 */
package com.miberen.mapapp

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import layers.LayerKeys
import java.io.File

/**
 * Adds a local map file (extra "fpath") as a layer of the [TileCacheInfo] class named by the extra
 * "tc_classname" (e.g. the Mapsforge layer): shows the file's source, bounds and comment, or why
 * it can't be read, and the layer's render settings; Save adds the layer and finishes.
 */
class AddLocalRenderedMapActivity : BaseLayoutActivity(R.layout.activity_add_rendered_map) {

    private lateinit var layer: TileCacheInfo
    private lateinit var file: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.add_map_file)
        file = File(intent.getStringExtra("fpath") ?: "")
        layer = Class.forName(intent.getStringExtra("tc_classname") ?: "").getDeclaredConstructor().newInstance() as TileCacheInfo
        val info = layer.newTileSource(this, file, GdalCrsTransformer.getInstance(this))
        val status = info.status
        val bounds = info.bounds
        val btSave = findViewById<Button>(R.id.bt_save)
        btSave.isEnabled = status.isEnabled && bounds != null
        findViewById<TextView>(R.id.tv_map_info).text = if (bounds == null) status.label else
            getString(R.string.map_file_info, layer.getSourceName(), bounds.north, bounds.south, bounds.west, bounds.east, info.subtitle ?: "")
        // Unreadable files stop here, leaving the status text and a disabled Save button.
        if (!btSave.isEnabled) return

        layer.initialize(this, TileCacheInfo.Config(file.nameWithoutExtension, file, null), null)
        layer.createConfigView(this, layoutInflater)?.let { findViewById<FrameLayout>(R.id.render_config).addView(it) }
        btSave.setOnClickListener {
            // A null result from addLayer keeps the activity open with no message.
            LayerKeys.getInstance(this).addLayer(this, layer, file)?.also {
                Toast.makeText(this, R.string.layer_saved_message, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
