/*
 * Tile renderer whose subclasses load and draw through render.
 */
package com.miberen.mapapp

abstract class TileDrawer(tile: MapTile) : TileRendererBase(tile) {

    abstract fun render(tileLoader: TileLoader, loadCallback: TileLoadListener)
}
