/*
 * Exposes a host's current layer selection and accepts a listener for overlay changes.
 */
package com.miberen.mapapp;

public interface OverlayHost
{
    public LayerSelection getMapView();

    public void setListener(geo.Overlays.OverlayChangeListener l);
}
