/*
 * Animates a map's zoom by interpolating a fractional zoom value between the start and end values.
 * Each frame, it splits that value into an integer zoom level and a base scale and applies both to
 * the map view.
 */
package com.miberen.mapapp;

import util.Logger;

public final class ZoomAnimation extends TileAnimation
{
    private final double zoomRange;

    public ZoomAnimation(long duration, double startVal, double endVal) {
        super(duration, startVal, endVal);
        // zoomRange is negative when endVal is below startVal, which makes the animation zoom out.
        this.zoomRange = endVal - startVal;
    }

    @Override public void applyFrame(long elapsed) {
        ScreenTileMapView2 mapView = getMapView();

        // A frame does nothing once elapsed reaches getBaseDuration, or when no map view is
        // attached.
        if (mapView != null && elapsed < getBaseDuration()) {
            float interpolatedTime = getInterpolator().getInterpolation((float) elapsed / (float) getDuration());

            double zoomLevelIncrement = interpolatedTime * this.zoomRange;
            double newZoom = ((Number) getStartValue()).doubleValue() + zoomLevelIncrement;

            // integer part is the zoom level, the fraction becomes a scale between 1 and 2
            int zoomLevel = (int) Math.floor(newZoom);
            // With start 10, end 12 and an interpolation of 0.75, the increment is 1.5 and newZoom
            // is 11.5, giving level 11 and base scale 1.5.
            float baseScaleIncrement = (float) (newZoom - zoomLevel) + 1f;

            // setZoomLevel runs only when the integer level changes, so frames within one level
            // update just the scale.
            if (zoomLevel != mapView.getZoomLevel())
                mapView.setZoomLevel(zoomLevel);
            mapView.setBaseScale(baseScaleIncrement);

            Logger.INSTANCE.d("zoom: " + zoomLevel + ", baseScale: " + baseScaleIncrement, null);
        }
    }
}
