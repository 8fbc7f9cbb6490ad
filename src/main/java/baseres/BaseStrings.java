/*
 * Exposes the navigation warning title string id as a static field.
 */
package baseres;

import com.miberen.mapapp.R;

/**
 * Ids of the base strings.
 */
public abstract class BaseStrings {
    public static int navWarningTitle = R.string.nav_warning_title;
}
