/*
 * Decides for each point, given latitude, longitude and a GeoPoint, whether to accept it.
 */
package com.miberen.mapapp;

public interface PointFilter {
     public boolean accept(double lat, double lon, geo.GeoPoint data);
}
