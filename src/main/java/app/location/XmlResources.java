/*
 * Exposes the location settings preference XML id as a static field.
 */
package app.location;

/**
 * XML resource ids of the location settings.
 */
public abstract class XmlResources {
    public static int locationPreferences = com.miberen.mapapp.R.xml.location_preferences;
}
