package com.miberen.mapapp

/**
 * Handles the menu items that a map layer provider adds to an activity.
 */
abstract class MapLayerProviderMenuHandler
