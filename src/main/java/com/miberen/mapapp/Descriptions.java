/*
 * Turns coordinates, bounding boxes, waypoints and locations into text, with or without a type
 * label that needs a Context. The nested Defaults helpers each read one bit of mask and, when it
 * is set, replace the given separator with a single space before calling the matching interface
 * method. The bit tested is the separator's position among that method's parameters: the n-th
 * parameter maps to bit 1 << (n - 1), so a separator in third place is bit 4. A non-null handler
 * always throws before any delegation.
 */
package com.miberen.mapapp;

import android.content.Context;
import android.location.Location;

public interface Descriptions {

	abstract class Defaults {

		/**
		 * Example: describeCoordsDefault(d, 1.0, 2.0, "/", 4, null) calls d.describeCoords(1.0,
		 * 2.0, " "), while mask 0 keeps the "/"; bits other than 4 are ignored.
		 */
		public static String describeCoordsDefault(Descriptions descriptions, double lat, double lon, String separator, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toString");
			} else {
				if ((mask & 4) != 0) {
					separator = " ";
				}

				return descriptions.describeCoords(lat, lon, separator);
			}
		}

		/**
		 * Bit 2 is tested because separator is the second parameter of describeSource; mask 3
		 * still yields a space, since only that bit is read.
		 */
		public static String describeSourceDefault(Descriptions descriptions, geo.BoundingBox bbox, String separator, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toString");
			} else {
				if ((mask & 2) != 0) {
					separator = " ";
				}

				return descriptions.describeSource(bbox, separator);
			}
		}

		public static String describeItemDefault(Descriptions descriptions, Waypoint wp, String separator, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toString");
			} else {
				if ((mask & 2) != 0) {
					separator = " ";
				}

				return descriptions.describeItem(wp, separator);
			}
		}

		public static String describeLocationDefault(Descriptions descriptions, Location loc, String separator, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toString");
			} else {
				if ((mask & 2) != 0) {
					separator = " ";
				}

				return descriptions.describeLocation(loc, separator);
			}
		}

		/**
		 * The leading Context pushes separator to fourth place, so bit 8 is tested rather than the
		 * 4 used by describeCoordsDefault.
		 */
		public static String describeCoordsWithTypeDefault(Descriptions descriptions, Context ctx, double lat, double lon, String separator, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toStringWithType");
			} else {
				if ((mask & 8) != 0) {
					separator = " ";
				}

				return descriptions.describeCoordsWithType(ctx, lat, lon, separator);
			}
		}

		/**
		 * Tests bit 4, one position later than describeItemDefault because of the leading Context.
		 */
		public static String describeItemWithTypeDefault(Descriptions descriptions, Context ctx, Waypoint wp, String separator, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toStringWithType");
			} else {
				if ((mask & 4) != 0) {
					separator = " ";
				}

				return descriptions.describeItemWithType(ctx, wp, separator);
			}
		}

		public static String describeLocationWithTypeDefault(Descriptions descriptions, Context ctx, Location loc, String separator, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toStringWithType");
			} else {
				if ((mask & 4) != 0) {
					separator = " ";
				}

				return descriptions.describeLocationWithType(ctx, loc, separator);
			}
		}
	}

	String describeCoords(double lat, double lon, String separator);

	String describeSource(geo.BoundingBox bbox, String separator);

	String describeItem(Waypoint wp, String separator);

	String describeLocation(Location loc, String separator);

	String describeCoordsWithType(Context ctx, double lat, double lon, String separator);

	String describeItemWithType(Context ctx, Waypoint wp, String separator);

	String describeLocationWithType(Context ctx, Location loc, String separator);

	String getLabel(Context ctx);
}
