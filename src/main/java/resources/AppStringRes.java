package resources;

import com.miberen.mapapp.R;

/**
 * String ids of the app's own checks.
 */
public final class AppStringRes {
    public static final int gdalCheckLabel = R.string.gdal_check_label;
}
