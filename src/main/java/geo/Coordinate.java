/*
 * A read-only view of a position; GeoPoint implements it and its copy constructor reads one.
 */
package geo;

/**
 * A position on the earth in WGS84 degrees.
 */
public interface Coordinate {

    double getLatitude();

    double getLongitude();

    /**
     * Metres; 0 when unknown.
     */
    double getAltitude();
}
