package model

/**
 * The route shown as a layer on the map, kept by WaypointStore across recreation. Nothing reads
 * members of it yet.
 */
class RouteLayer
