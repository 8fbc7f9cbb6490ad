/*
 * A box stored as four doubles, always in the order north, east, south, west. The constructor,
 * `set`, `serialize`/`parse` and the parcel all use that order and so stay interchangeable.
 * `contains` and `intersects` compare plain closed ranges and take west as the lower longitude and
 * south as the lower latitude.
 */
package geo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A WGS84 box given by its north and south latitudes and its east and west longitudes (degrees).
 */
public class BoundingBox implements Parcelable {

    /** The latitude limit of the EPSG:3857 square. */
    public static final double MAX_MERCATOR_LAT = 85.05112877980659;

    /**
     * No ordering between the four values is enforced.
     */
    private double north;
    private double east;
    private double south;
    private double west;

    /**
     * All four values stay 0.
     */
    public BoundingBox() {
    }

    public BoundingBox(double north, double east, double south, double west) {
        set(north, east, south, west);
    }

    /**
     * Reads the four doubles in the order `writeToParcel` wrote them.
     */
    protected BoundingBox(Parcel in) {
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    /** The whole EPSG:3857 world. */
    public static BoundingBox world() {
        return new BoundingBox(MAX_MERCATOR_LAT, 180, -MAX_MERCATOR_LAT, -180);
    }

    /** A layer's bounds when nothing narrower is known: the world. */
    public static BoundingBox createDefault() {
        // Each call builds a new box, so a caller may change it with `set`.
        return world();
    }

    public static BoundingBox defaultBounds() {
        return world();
    }

    /** A box of no extent at 0,0. */
    public static BoundingBox empty() {
        // A box of zero size at 0,0; `contains` is true only for that point.
        return new BoundingBox();
    }

    /**
     * Reads the form written by {@link #serialize()}: "north,east,south,west".
     *
     * @return the box, or null when the text is not four numbers
     */
    public static BoundingBox parse(String s) {
        // Null text, or text without exactly four comma-separated parts, gives null.
        if (s == null) return null;
        // `split` drops trailing empty parts, so "1,2,3," has three parts and is refused.
        String[] parts = s.split(",");
        if (parts.length != 4) return null;
        try {
            return new BoundingBox(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String serialize() {
        // Locale.US keeps the dot as the decimal separator so `parse` can read the text back; `%s`
        // of a double gives forms such as 47.5 or 1.0E-5, which `parseDouble` accepts.
        return String.format(Locale.US, "%s,%s,%s,%s", north, east, south, west);
    }

    public void set(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public double getNorth() {
        return north;
    }

    public double getEast() {
        return east;
    }

    public double getSouth() {
        return south;
    }

    public double getWest() {
        return west;
    }

    /**
     * The min/max getters are aliases for south, north, west and east.
     */
    public double getMinLat() {
        return south;
    }

    public double getMaxLat() {
        return north;
    }

    public double getMinLon() {
        return west;
    }

    public double getMaxLon() {
        return east;
    }

    /**
     * Writes into `reuse` and returns it, so no new point is allocated.
     */
    public GeoPoint getTopLeft(GeoPoint reuse) {
        reuse.setLatLon(north, west);
        return reuse;
    }

    public GeoPoint getBottomRight(GeoPoint reuse) {
        reuse.setLatLon(south, east);
        return reuse;
    }

    public GeoPoint center() {
        // Plain averages: north 10, south 0, east 20, west 10 give 5,15.
        return new GeoPoint((north + south) / 2, (east + west) / 2);
    }

    public boolean contains(double lat, double lon) {
        // Points on the edges count as inside.
        return lat >= south && lat <= north && lon >= west && lon <= east;
    }

    public boolean contains(GeoPoint p) {
        return contains(p.getLat(), p.getLon());
    }

    public boolean intersects(BoundingBox b) {
        // Boxes that only touch at an edge count as intersecting.
        return b.south <= north && b.north >= south && b.west <= east && b.east >= west;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BoundingBox)) return false;
        BoundingBox b = (BoundingBox) o;
        // Exact comparison of all four values, with no tolerance.
        return b.north == north && b.east == east && b.south == south && b.west == west;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(north, east, south, west);
    }

    @Override
    public String toString() {
        return "BoundingBox[" + serialize() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeDouble(north);
        dest.writeDouble(east);
        dest.writeDouble(south);
        dest.writeDouble(west);
    }

    public static final Creator<BoundingBox> CREATOR = new Creator<BoundingBox>() {
        @Override
        public BoundingBox createFromParcel(Parcel in) {
            return new BoundingBox(in);
        }

        @Override
        public BoundingBox[] newArray(int size) {
            return new BoundingBox[size];
        }
    };

    /**
     * The same as `center()`: a new point on each call.
     */
    public GeoPoint getCenter() {
        return center();
    }
}
