/*
 * Defines the operations a map host offers. These are choosing the base layer and tiled overlays
 * per map, selecting and refreshing a map view, reading its layer selection, overlay set and
 * identifier, and setting the zoom. Per-map calls take a mapIndex, where -1 addresses the main map
 * view. MapControllerDefaults supplies static entry points that take a bit mask marking which
 * arguments were left out. They fill in -1 for an omitted mapIndex and forward to the instance
 * method.
 */
package com.miberen.mapapp;

import layers.LayerKeys;

public interface MapController {
	boolean setBaseLayer(LayerKeys.LayerEntry layer, int mapIndex);

	void selectMapView(int mapIndex);

	LayerSelection getMapView(int mapIndex);

	void refreshMapView(int mapIndex);

	LayerSet getOverlayManager(int mapIndex);

	boolean setTiledOverlayFromLayerInfo(LayerKeys.LayerEntry layer, int mapIndex);

	long getMapViewId(int mapIndex);

	void setZoom(int zoomLevel);

	/**
	 * The overlays of the main map view (mapIndex -1).
	 */
	default LayerSet getOverlayManager() {
		return getOverlayManager(-1);
	}

	/**
	 * Each helper first rejects a non-null handler with UnsupportedOperationException, then
	 * forwards to the interface method on the given controller.
	 */
	public abstract static class MapControllerDefaults {
		// A set bit in mask means the argument at that position takes its default value.
		public static LayerSelection getMapView$default(MapController controller, int mapIndex, int mask, Object handler) {
			if(handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMapView");
			} else {
				// mapIndex is the first argument here, so bit 1 marks it: mask 1 with mapIndex 4
				// calls getMapView(-1), while mask 0 keeps 4.
				if((mask & 1) != 0) {
					mapIndex = -1;
				}

				return controller.getMapView(mapIndex);
			}
		}

		public static LayerSet getOverlayManager$default(MapController controller, int mapIndex, int mask, Object handler) {
			if(handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getOverlayManager");
			} else {
				if((mask & 1) != 0) {
					mapIndex = -1;
				}

				return controller.getOverlayManager(mapIndex);
			}
		}

		public static boolean setBaseLayer$default(MapController controller, LayerKeys.LayerEntry layer, int mapIndex, int mask, Object handler) {
			if(handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setBaseLayer");
			} else {
				// mapIndex follows layer, so its flag is bit 2, not bit 1. Mask 2 with mapIndex 3
				// calls setBaseLayer(layer, -1), while mask 1 alone leaves mapIndex at 3, since
				// layer has no default to fill.
				if((mask & 2) != 0) {
					mapIndex = -1;
				}

				return controller.setBaseLayer(layer, mapIndex);
			}
		}

		public static boolean setTiledOverlayFromLayerInfo$default(MapController controller, LayerKeys.LayerEntry layer, int mapIndex, int mask, Object handler) {
			if(handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setTiledOverlayFromLayerInfo");
			} else {
				if((mask & 2) != 0) {
					mapIndex = -1;
				}

				return controller.setTiledOverlayFromLayerInfo(layer, mapIndex);
			}
		}
	}
}
