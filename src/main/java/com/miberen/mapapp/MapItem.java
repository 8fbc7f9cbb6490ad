/*
 * Base for map items: subclasses must give bounds and status, while type, radius and order default
 * to -1 and the other optional properties to null.
 */
package com.miberen.mapapp;

import android.graphics.Point;

public abstract class MapItem {

	public abstract geo.BoundingBox getBounds();

	public abstract ProviderFactory.Option getStatus();

	public int getType() {
		return -1;
	}

	public String getExtraJson() {
		return null;
	}

	public Point getSize() {
		return null;
	}

	public String getSubtitle() {
		return null;
	}

	public String getUrl() {
		return null;
	}

	public int getRadius() {
		return -1;
	}

	public int getOrder() {
		return -1;
	}
}
