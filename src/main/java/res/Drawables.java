package res;

/**
 * Drawable ids shared by the location providers' status.
 */
public final class Drawables {
    public static final int statusError = com.miberen.mapapp.R.drawable.status_error;

    private Drawables() {
    }
}
