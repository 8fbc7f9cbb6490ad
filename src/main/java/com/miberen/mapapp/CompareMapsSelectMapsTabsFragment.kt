/*
 * Hosts a two-page swipeable pager for choosing what each side of a map comparison shows, with a
 * hint line beneath it. onViewCreated wires the adapter and the hint view. The page listener is
 * attached only between onResume and onPause, so a page change shows a hint through HintUi only
 * while the fragment is resumed. Each page is a new CompareLayersFragment whose "mode" argument
 * tells it which side it edits. showHint and selectTab change the hint from outside, and both need
 * the view to be created first.
 */
package com.miberen.mapapp

import Y.HintUi
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.miberen.mapapp.ui.UiFeatures

class CompareMapsSelectMapsTabsFragment : Fragment(), ViewPager.OnPageChangeListener {
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: MapsPagerAdapter

    private lateinit var tvHint: TextView

    /**
     * Only the visible page is resumed. The state adapter may destroy off-screen pages and later
     * rebuild them, which calls getItem again.
     */
    inner class MapsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            val frag = CompareLayersFragment()

            // Outside CompareMapsActivity the page gets no arguments at all. Inside it, the tile
            // caches of both map layers are cleared every time a page is built, including
            // rebuilds.
            val act = activity
            if (act is CompareMapsActivity) {
                val mapView = act.mapView
                mapView.tiledMapLayer?.clearCache()
                mapView.tiledOverlay?.clearCache()

                val args = Bundle()
                // Position 0 gives mode 0 and position 1 gives mode 1. getCount keeps positions
                // within these two.
                when (position) {
                    0 -> args.putInt("mode", 0)
                    1 -> args.putInt("mode", 1)
                }
                frag.arguments = args
            }

            return frag
        }

        override fun getPageTitle(position: Int): CharSequence {
            return "Map #${position + 1}"
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Null, empty or whitespace-only hints hide the view instead of showing blank text.
     */
    fun showHint(hint: String?) {
        if (hint.isNullOrBlank()) {
            tvHint.visibility = View.GONE
        } else {
            tvHint.text = hint
            tvHint.visibility = View.VISIBLE
        }
    }

    fun selectTab(tabNr: Int) {
        viewPager.currentItem = tabNr
        tvHint.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ret = inflater.inflate(R.layout.fragment_select_maps_tabs, container, false)
        UiFeatures.takeIf { it.isEnabled }?.applyTo(ret)
        return ret
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        HintUi.show(requireContext(), tvHint)
    }

    override fun onPause() {
        super.onPause()
        viewPager.removeOnPageChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        viewPager.addOnPageChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pagerAdapter = MapsPagerAdapter(childFragmentManager)
        viewPager = view.findViewById(R.id.viewPager)
        viewPager.adapter = pagerAdapter

        tvHint = view.findViewById(R.id.hintView)
    }
}
