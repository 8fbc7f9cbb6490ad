/*
 * Each list screen is the shared base with its own title string. The base sets that title in
 * onCreate, after the framework's own creation, and adds nothing else.
 */
package com.miberen.mapapp.lists

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.miberen.mapapp.R

/**
 * The list screens that the map layer provider names (tracks, routes, waypoints).
 */
abstract class ItemListActivity(private val titleRes: Int) : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(titleRes)
    }
}

class TrackListActivity : ItemListActivity(R.string.list_tracks)

class RouteListActivity : ItemListActivity(R.string.list_routes)

class WaypointListActivity : ItemListActivity(R.string.list_waypoints)
