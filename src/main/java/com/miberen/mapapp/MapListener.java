/*
 * Declares a pair of no-argument callbacks for start and stop notifications.
 */
package com.miberen.mapapp;

public interface MapListener {
     public void onStarted();

    public void onStopped();
}
