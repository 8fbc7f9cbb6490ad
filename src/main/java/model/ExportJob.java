/*
 * Holds a waypoint's fixed name, position, time and type, plus its editable activity, description
 * and pin flag, and serves it as a Coordinate and a ListItem. equals compares id, name, position,
 * time and type; hashCode uses a subset of those, so equal waypoints always hash alike.
 */
package model;

import java.util.Objects;

import geo.Coordinate;
import geo.GeoPoint;

/**
 * A waypoint: a named position with its time, type, activity and description. Its id is -1 until
 * it is stored. Equality covers the fields fixed at creation and the id, so a waypoint whose
 * description, activity or pinned state changes keeps its place in hashed sets.
 */
public class ExportJob implements Coordinate, ListItem {

    /**
     * Since id is part of equals and hashCode, a waypoint must get its id before it goes into a
     * hashed set, or it can't be found there afterwards.
     */
    private long id = -1;
    private final String name;
    private final double lat;
    private final double lon;
    private final long time;
    private final int type;
    private String activity;
    private String description;
    private boolean pinned;

    public ExportJob(String name, double lat, double lon, long time) {
        // Type 0 unless given.
        this(name, lat, lon, time, 0);
    }

    public ExportJob(String name, double lat, double lon, long time, int type) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.time = time;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String name() {
        // A null name becomes the empty string here, while getName returns it as is.
        return name == null ? "" : name;
    }

    @Override
    public double getLatitude() {
        return lat;
    }

    @Override
    public double getLongitude() {
        return lon;
    }

    /** A waypoint keeps no altitude. */
    @Override
    public double getAltitude() {
        return 0;
    }

    public GeoPoint getGeoPoint() {
        return new GeoPoint(lat, lon);
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the same value as getDescription.
     */
    public String getDesc() {
        return description;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExportJob)) return false;
        ExportJob w = (ExportJob) o;
        // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, unlike ==;
        // waypoints at latitude 0.0 and -0.0 differ.
        return id == w.id && Double.compare(lat, w.lat) == 0 && Double.compare(lon, w.lon) == 0 && time == w.time
                && type == w.type && Objects.equals(name, w.name);
    }

    @Override
    public int hashCode() {
        // type is left out, so waypoints differing only in type share a hash but are unequal.
        return Objects.hash(id, name, lat, lon, time);
    }
}
