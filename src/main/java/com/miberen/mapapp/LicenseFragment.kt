/*
 * Shows the licence screen and routes its two buttons to the hosting activity, which must
 * implement MapListener for them to reach it. When the consent tab is requested, it adds
 * AdConsentFragment as a child once. It then switches between the licence text and the consent
 * container by visibility. The chosen tab is kept in consentTab so that onSaveInstanceState can
 * restore it after recreation.
 */
package com.miberen.mapapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The licence shown on the first start. Accept leaves the screen and calls the host's
 * [MapListener.onStopped], decline its [MapListener.onStarted]. With the argument "euAdsConsentTab" it has a second tab with the
 * ads consent ([AdConsentFragment]) and opens on it.
 */
class LicenseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_license, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null when the activity is not a MapListener; accept then only removes the fragment and
        // decline does nothing.
        val host = activity as? MapListener
        view.findViewById<View>(R.id.lic_accept).setOnClickListener {
            parentFragmentManager.beginTransaction().remove(this).commit()
            host?.onStopped()
        }
        view.findViewById<View>(R.id.lic_decline).setOnClickListener { host?.onStarted() }

        if (arguments?.getBoolean("euAdsConsentTab", false) == true) {
            view.findViewById<View>(R.id.lic_tabs).visibility = View.VISIBLE
            view.findViewById<View>(R.id.lic_tab_license).setOnClickListener { showTab(view, false) }
            view.findViewById<View>(R.id.lic_tab_consent).setOnClickListener { showTab(view, true) }
            // On recreation the child fragment manager restores the consent fragment itself, and
            // adding it again would stack a second copy in the container.
            if (savedInstanceState == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.lic_consent_container, AdConsentFragment(), "consent").commit()
            }
            // The first show opens on the consent tab; after recreation the saved tab is used
            // instead.
            showTab(view, savedInstanceState?.getBoolean("consentTab") ?: true)
        }
    }

    private var consentTab = false

    private fun showTab(view: View, consent: Boolean) {
        consentTab = consent
        view.findViewById<View>(R.id.lic_text_scroll).visibility = if (consent) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.lic_consent_container).visibility = if (consent) View.VISIBLE else View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("consentTab", consentTab)
    }
}
