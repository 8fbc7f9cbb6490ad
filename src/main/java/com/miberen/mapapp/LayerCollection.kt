/*
 * Keeps an ordered list of TileAnimation layers and passes each time change or map view change to
 * every layer in list order.
 */
package com.miberen.mapapp

internal class LayerCollection {

    val layers = arrayListOf<TileAnimation>()

    fun notifyTimeChanged(time: Long) {
        for (layer in layers) {
            layer.applyFrame(time)
        }
    }

    fun notifyMapViewChanged(mapView: ScreenTileMapView2) {
        for (layer in layers) {
            layer.setMapView(mapView)
        }
    }

}
