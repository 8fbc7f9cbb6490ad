package com.miberen.mapapp.util

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.miberen.mapapp.BaseLayoutActivity
import com.miberen.mapapp.R
import java.io.File

/**
 * Lets the user walk the folders of the storage (action [ACTION_PICK_FOLDER]) and pick one: the
 * result's data is the picked folder's file Uri. The extra [EXTRA_HINT] tells what to pick.
 */
class FileBrowseActivity : BaseLayoutActivity(R.layout.activity_file_browse) {

    private lateinit var current: File
    private lateinit var tvPath: TextView
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.fb_hint).text = intent.getStringExtra(EXTRA_HINT)
        tvPath = findViewById(R.id.fb_path)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val list = findViewById<ListView>(R.id.fb_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, pos, _ ->
            val name = adapter.getItem(pos)
            show(if (name == PARENT) current.parentFile ?: current else File(current, name!!))
        }
        findViewById<Button>(R.id.fb_select).setOnClickListener {
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(current)))
            finish()
        }
        show(savedInstanceState?.getString(KEY_DIR)?.let { File(it) } ?: Environment.getExternalStorageDirectory())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_DIR, current.absolutePath)
    }

    /**
     * Lists the subfolders of [dir], after the way up if it has a parent.
     */
    private fun show(dir: File) {
        current = dir
        tvPath.text = dir.absolutePath
        adapter.clear()
        if (dir.parentFile != null) adapter.add(PARENT)
        adapter.addAll(dir.listFiles { f -> f.isDirectory }?.map { it.name }?.sorted() ?: emptyList())
    }

    companion object {
        const val ACTION_PICK_FOLDER = "de.miberen.tilemapview.util.PICK_FOLDER"
        const val EXTRA_HINT = "de.miberen.tilemapview.util.HINTTEXT"
        private const val KEY_DIR = "dir"
        private const val PARENT = ".."
    }
}
