/*
 * Shows the path part of a Uri passed in the fragment arguments under the key "pUri" in one text
 * view of the inflated layout.
 */
package com.miberen.mapapp

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class PathFragment : Fragment() {

    private var pathUri: Uri? = null
    /**
     * Set only in onCreateView, so it must not be read before the view exists.
     */
    private lateinit var tvPath: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let { args ->
            if (args.containsKey("pUri")) {
                pathUri = args.getParcelable("pUri")
            }
        }

        val rootView = inflater.inflate(R.layout.fragment_path, container, false)
        tvPath = rootView.findViewById(R.id.fp_path0)
        // When no Uri was passed, the text view keeps the text the layout gives it.
        pathUri?.let { tvPath.text = it.path }

        return rootView
    }

    companion object
}
