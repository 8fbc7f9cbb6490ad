/*
 * Holds the drawable resource id of the GPS mouse provider's icon, in a static field that is not
 * final.
 */
package gpsmouse;

/**
 * Icons of the GPS mouse location provider.
 */
public abstract class GpsMouseIcons {
    public static int ICON = com.miberen.mapapp.R.drawable.gps_mouse;
}
