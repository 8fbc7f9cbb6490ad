/*
 * A mutable point of latitude, longitude and altitude, with a string map of attributes that is
 * created on first use. Equality and hash use only latitude and longitude, so altitude and
 * attributes never make two points differ. The parcel form is lat, lon, altitude, then a count and
 * that many key/value pairs, read back in the same order by the Parcel constructor.
 */
package geo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A mutable WGS84 point (degrees) with optional named attributes, such as a route point's label.
 */
public class GeoPoint implements Coordinate, com.miberen.mapapp.Waypoint, Parcelable {

    private double lat;
    private double lon;
    private double altitude;
    /**
     * Null until the first `setProperty`; `getAttribute` treats null as having no attributes.
     */
    private Map<String, String> attributes;

    public GeoPoint() {
    }

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Copies the altitude as well; no attributes are taken.
     */
    public GeoPoint(Coordinate c) {
        this(c.getLatitude(), c.getLongitude());
        altitude = c.getAltitude();
    }

    protected GeoPoint(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
        altitude = in.readDouble();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            // Goes through `setProperty`, so a count of 0 leaves `attributes` null.
            setProperty(in.readString(), in.readString());
        }
    }

    /**
     * @return degrees from a value in millionths of a degree
     */
    public static double fromE6(int e6) {
        // Example: 47500000 gives 47.5.
        return e6 / 1e6;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    @Override
    public double getLatitude() {
        return lat;
    }

    @Override
    public double getLongitude() {
        return lon;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    /**
     * Altitude and attributes stay as they were.
     */
    public void setLatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public void copyFrom(GeoPoint other) {
        lat = other.lat;
        lon = other.lon;
        altitude = other.altitude;
        // The map is copied, so a later `setProperty` on either point does not affect the other.
        attributes = other.attributes == null ? null : new HashMap<>(other.attributes);
    }

    /**
     * Clamps the latitude to -90..90 and wraps the longitude into -180..180, as a point read off a
     * map that repeats the world sideways needs.
     */
    public void normalize() {
        lat = Math.max(-90, Math.min(90, lat));
        // Example: 190 gives (370 % 360 + 360) % 360 - 180 = -170, and -190 gives 170. The +360
        // keeps Java's remainder non-negative for negative input; exactly ±180 is left alone.
        if (lon < -180 || lon > 180) lon = ((lon + 180) % 360 + 360) % 360 - 180;
    }

    public void setProperty(String key, String value) {
        if (attributes == null) attributes = new HashMap<>();
        attributes.put(key, value);
    }

    public String getAttribute(String key) {
        return attributes == null ? null : attributes.get(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoPoint)) return false;
        GeoPoint p = (GeoPoint) o;
        // `Double.compare` treats NaN as equal to NaN and 0.0 as different from -0.0, the same as
        // `Objects.hash` in `hashCode`.
        return Double.compare(p.lat, lat) == 0 && Double.compare(p.lon, lon) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lon);
    }

    @Override
    public String toString() {
        // Only "lat,lon"; altitude and attributes are left out.
        return lat + "," + lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeDouble(altitude);
        // The count comes first, 0 when there are no attributes, so the reader knows how many
        // pairs follow.
        dest.writeInt(attributes == null ? 0 : attributes.size());
        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                dest.writeString(e.getKey());
                dest.writeString(e.getValue());
            }
        }
    }

    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel in) {
            return new GeoPoint(in);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };
}
