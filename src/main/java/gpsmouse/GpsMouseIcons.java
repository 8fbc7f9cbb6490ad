package gpsmouse;

/**
 * Icons of the GPS mouse location provider.
 */
public final class GpsMouseIcons {
    public static final int ICON = com.miberen.mapapp.R.drawable.gps_mouse;

    private GpsMouseIcons() {
    }
}
