/*
 * Shows a route from a start point to an end point. onViewCreated computes it at once with the
 * start's coordinates as its name. When asked, it computes it again once a reverse-geocoded
 * address for the start arrives. Until an end point exists the panel only prompts for one, and
 * onTap fills it in from a tap on the map view found in the window. Points live in the fragment
 * arguments, so calculate rereads them each time and an end point stays set once given.
 */
package routecalc

import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.miberen.mapapp.R
import com.miberen.mapapp.RouteHolder
import com.miberen.mapapp.ScreenTileMapView2
import geo.GeoPoint
import routing.GeoSettings
import util.NumberFormatter

/**
 * The route calculation panel over the map. Arguments: "startPoint", the optional "endPoint" (else
 * a tap on the map sets it) and "fetchStartName" (the start's address is looked up). The route
 * calculated by [GeoSettings]' provider is handed to [RouteHolder] and its steps are listed.
 */
class CalcRouteFragment : Fragment() {

    private var startName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.frag_calc_route, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val start = point("startPoint") ?: return
        if (requireArguments().getBoolean("fetchStartName") && Geocoder.isPresent()) {
            val geocoder = Geocoder(requireContext())
            Thread {
                @Suppress("DEPRECATION")
                val name = runCatching { geocoder.getFromLocation(start.lat, start.lon, 1)?.firstOrNull()?.getAddressLine(0) }.getOrNull()
                // post hands the result back to the UI thread, and calculate returns early there
                // if the view is gone by then.
                if (name != null) view.post { startName = name; calculate() }
            }.start()
        }
        calculate()
    }

    private fun point(key: String) = BundleCompat.getParcelable(requireArguments(), key, GeoPoint::class.java)

    private fun label(p: GeoPoint) = NumberFormatter.formatCoordinate(p.lat) + ", " + NumberFormatter.formatCoordinate(p.lon)

    private fun calculate() {
        val v = view ?: return
        val start = point("startPoint") ?: return
        val end = point("endPoint")
        val from = startName ?: label(start)
        v.findViewById<TextView>(R.id.calcRouteTitle).text = if (end == null) from else "$from → ${label(end)}"
        val steps = v.findViewById<TextView>(R.id.calcRouteSteps)
        if (end == null) {
            steps.setText(R.string.calc_route_tap_end)
            return
        }
        // The route is calculated on the calling thread and replaces the one RouteHolder holds. A
        // step without a label prints as an empty line.
        val route = GeoSettings.getRouteProvider(requireContext()).calculateRoute(from, start, end)
        RouteHolder.setRoute(route)
        steps.text = route.points.joinToString("\n") { it.getAttribute("label") ?: "" }
    }

    /** A tap on the map sets the end point, while none is set. */
    fun onTap(x: Float, y: Float): Boolean {
        if (point("endPoint") != null) return false
        val map = mapIn(requireActivity().window.decorView) ?: return false
        val p = GeoPoint()
        map.screenToGeoPoint(x, y, p)
        p.normalize()
        // The point is stored in the arguments, so later calculate calls see it and further taps
        // return false.
        requireArguments().putParcelable("endPoint", p)
        calculate()
        return true
    }

    /**
     * Depth-first search: returns the view itself if it is the map view, otherwise the first match
     * among its children; null makes onTap ignore the tap.
     */
    private fun mapIn(v: View): ScreenTileMapView2? = v as? ScreenTileMapView2 ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::mapIn)

    /** The panel keeps no steps of its own to go back through: back closes it. */
    fun onBackPressed(): Boolean = false
}
