/*
 * Exposes the error status icon's drawable id as a static field.
 */
package res;

/**
 * Drawable ids shared by the location providers' status.
 */
public abstract class Drawables {
    public static int statusError = com.miberen.mapapp.R.drawable.status_error;
}
