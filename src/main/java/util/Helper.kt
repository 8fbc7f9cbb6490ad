package util

/**
 * Held by BoundingBoxOverlay, which calls nothing on it.
 */
class Helper
