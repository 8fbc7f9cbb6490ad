package app.location;

/**
 * XML resource ids of the location settings.
 */
public final class XmlResources {
    public static final int locationPreferences = com.miberen.mapapp.R.xml.location_preferences;

    private XmlResources() {
    }
}
