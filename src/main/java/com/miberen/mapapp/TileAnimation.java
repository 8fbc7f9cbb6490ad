/*
 * Base for map animations between a start and an end value: subclasses implement applyFrame, and
 * setMapView attaches the view they act on, which stays null until set.
 */
package com.miberen.mapapp;

import android.view.animation.AccelerateDecelerateInterpolator;

public abstract class TileAnimation {

	private final long duration;

	private final long baseDuration;

	private final AccelerateDecelerateInterpolator interpolator;

	private final Object startValue;

	private final Object endValue;

	private ScreenTileMapView2 mapView;

	public TileAnimation(long duration, Object startValue, Object endValue) {
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
		// baseDuration gets the same value as duration and both are final, so the two getters
		// always return the same number.
		this.baseDuration = duration;
		this.interpolator = new AccelerateDecelerateInterpolator();
	}

	public abstract void applyFrame(long time);

	public final long getDuration() {
		return this.duration;
	}

	public final long getBaseDuration() {
		return this.baseDuration;
	}

	public final AccelerateDecelerateInterpolator getInterpolator() {
		return this.interpolator;
	}

	public final ScreenTileMapView2 getMapView() {
		return this.mapView;
	}

	public final Object getStartValue() {
		return this.startValue;
	}

	public final void setMapView(ScreenTileMapView2 mapView) {
		this.mapView = mapView;
	}
}
