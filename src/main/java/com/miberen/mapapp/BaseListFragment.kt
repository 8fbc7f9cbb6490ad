/*
 * Holds a fragment's list adapter and a hook for its host activity that subclasses may override.
 */
package com.miberen.mapapp

import android.app.Activity
import android.widget.ListAdapter
import androidx.fragment.app.Fragment

/**
 * A fragment that shows a list through its [adapter].
 */
abstract class BaseListFragment<A : ListAdapter> : Fragment() {

    /**
     * Null until a subclass or caller sets it.
     */
    var adapter: A? = null

    /**
     * Called with the host once the fragment is created; nothing is taken from it here.
     */
    open fun initActivity(activity: Activity?) {}
}
