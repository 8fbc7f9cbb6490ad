/*
 * Holds a CacheLayerFragment and relays to it the folder result of request 1 and the Save menu
 * action. The Save item exists from the start but stays hidden until the fragment reports through
 * onPreviewShown, which rebuilds the menu so onPrepareOptionsMenu can show it.
 */
package com.miberen.mapapp

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

/**
 * Hosts [CacheLayerFragment], which adds a local folder of tiles as a layer: the folder picked in
 * the browser (request 1, started by the fragment on this activity) goes to the fragment for its
 * scan; Save, offered once the preview was shown, saves the layer.
 */
class AddLocalCacheLayerFragmentActivity : BaseLayoutActivity(R.layout.activity_add_cache_layer) {

    private lateinit var fragment: CacheLayerFragment
    private var previewShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.add_local_layer)
        // Reusing the fragment found in the container keeps a recreated activity from adding a
        // second one; commitNow attaches a new fragment before onCreate returns.
        fragment = supportFragmentManager.findFragmentById(R.id.cache_layer_container) as? CacheLayerFragment
            ?: CacheLayerFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.cache_layer_container, it).commitNow()
            }
    }

    fun onPreviewShown() {
        previewShown = true
        invalidateOptionsMenu()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val folder = data?.data
        // Cancelled picks, other request codes and results without a Uri are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && folder != null) fragment.onFolderPicked(folder)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, SAVE, Menu.NONE, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Null-safe lookup, hiding Save until onPreviewShown sets the flag.
        menu.findItem(SAVE)?.isVisible = previewShown
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == SAVE) {
            fragment.saveLayerAndFinish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val SAVE = 1
    }
}
