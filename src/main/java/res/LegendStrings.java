package res;

import com.miberen.mapapp.R;

/**
 * Ids of the layers' legend texts.
 */
public final class LegendStrings {

    public static final int canadaDemLegend = R.string.legend_canada_dem;

    private LegendStrings() {
    }
}
