/*
 * Shows the personalized-ads consent screen. onCreateView inflates the layout, fills two info
 * texts with the ad proxy name, restores the switch from ConsentHelper and only then attaches its
 * listener. Each toggle goes through onConsentChanged, which first updates the status text and
 * then stores the choice via updateAdConsent. Because setting isChecked before the listener exists
 * fires nothing, the end of onCreateView pushes the initial state through the same two helpers
 * once.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import res.IdRes

class AdConsentFragment : Fragment() {

    /**
     * Builds a new ConsentHelper over ctx for every write.
     */
    private fun updateAdConsent(ctx: Context, showPersonalizedAds: Boolean) {
        ConsentHelper(ctx).personalizedAds = showPersonalizedAds
    }

    private fun getAdProxyName(ctx: Context): String {
        // No ad network is linked into this build, so the texts name the ad proxy.
        return "AdProxy"
    }

    private fun onConsentChanged(view: TextView, context: Context, buttonView: CompoundButton, isChecked: Boolean) {
        // Update statustext
        updateStatusText(view, isChecked)
        updateAdConsent(context,isChecked);
    }

    private fun updateStatusText(tv: TextView, isChecked: Boolean) {
        tv.setText(if (isChecked) StringIds.personalized_ads_enabled else StringIds.personalized_ads_disabled)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes.frag_ad_consent, container, false)

        val ctx = requireContext()
        val cacheName = getAdProxyName(ctx)

        view.findViewById<TextView>(IdRes.tv_consent_info).text = getString(StringIds.consent_info, cacheName)
        view.findViewById<TextView>(IdRes.tv_consent_details).text = getString(StringIds.consent_details, cacheName)

        val tvStatus = view.findViewById<TextView>(IdRes.tv_status)

        val sw = view.findViewById<Switch>(IdRes.switch_personalized_ads)
        // The stored choice is restored before the listener is set.
        sw.isChecked = ConsentHelper(ctx).personalizedAds
        sw.setOnCheckedChangeListener { buttonView, isChecked ->
            onConsentChanged(tvStatus, ctx, buttonView, isChecked)
        }


        // The listener did not run for the restored value, so the status text and stored consent
        // are synced by hand here.
        updateStatusText(tvStatus, sw.isChecked)

        updateAdConsent(ctx, sw.isChecked)

        return view
    }
}
