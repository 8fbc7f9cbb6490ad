/*
 * Exposes the string id of the Canada DEM layer's legend.
 */
package res;

import com.miberen.mapapp.R;

/**
 * Ids of the layers' legend texts.
 */
public abstract class LegendStrings {

    public static int canadaDemLegend = R.string.legend_canada_dem;
}
