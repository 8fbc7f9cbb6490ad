/*
 * Exposes the string id of the GDAL check's label.
 */
package resources;

import com.miberen.mapapp.R;

/**
 * String ids of the app's own checks.
 */
public abstract class AppStringRes {
    public static int gdalCheckLabel = R.string.gdal_check_label;
}
