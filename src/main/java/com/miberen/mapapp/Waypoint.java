/*
 * Implementers expose only a latitude and a longitude.
 */
package com.miberen.mapapp;

/**
 * A position that {@link Descriptions} describes.
 */
public interface Waypoint {

    double getLatitude();

    double getLongitude();
}
