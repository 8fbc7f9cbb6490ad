/*
 * Builds the upgrade reminder from the fragment arguments each time the dialog is created, so the
 * text and the store button come back after recreation.
 */
package com.miberen.mapapp

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import util.FragmentNavigator

/**
 * The pro upgrade reminder. Arguments: "msg" (the reminder text; without it a general text about
 * the pro upgrade) and "piap" (true: a button opens the store screen, [MarketFragment]).
 */
class PiapDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments act as an empty bundle, which gives the generic text and no store
        // button.
        val args = arguments ?: Bundle()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.pro_upgrade_title)
            .setMessage(args.getString("msg") ?: getString(R.string.piap_generic))
            .setNegativeButton(R.string.piap_later, null)
        if (args.getBoolean("piap")) {
            // The store fragment is a new instance, shown through FragmentNavigator on the hosting
            // activity.
            builder.setPositiveButton(R.string.piap_go_pro) { _, _ ->
                FragmentNavigator.show(requireActivity(), MarketFragment())
            }
        }
        return builder.create()
    }
}
