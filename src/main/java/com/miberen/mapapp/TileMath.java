/*
 * Converts between latitude/longitude and pixel or tile positions in the spherical Mercator
 * tiling. At a given zoom, the world there measures tileSize shifted left by zoom pixels on each
 * side. Pixel results are doubles; tile indices come from dividing pixels by tileSize, then either
 * clamping to the grid or flooring. The $default statics fill omitted trailing arguments from a
 * bit mask and forward to the instance methods.
 */
package com.miberen.mapapp;

public final class TileMath {
    private long clampTileX(double x, int zoom, int tileSize, boolean clamp) {
        double xTile = x / tileSize;
        // With clamp, the index stays within 0 to 2^zoom - 1. Without clamp, negatives round down
        // (the cast alone truncates toward zero); for example -0.3 becomes -1 and -1.0 stays -1.
        return clamp ? (long) Math.min(Math.max(xTile, 0), Math.pow(2, zoom) - 1) : (long) Math.floor(xTile);
    }

    /**
     * As latitude nears ±90 the y value grows very large, or becomes infinite. Clamping pins the
     * far north to 0 and the far south to 2^zoom - 1. Unclamped, the floor of an infinite y cast
     * to long saturates at Long.MIN_VALUE or Long.MAX_VALUE.
     */
    private long clampTileY(double y, int zoom, int tileSize, boolean clamp) {
        double yTile = y / tileSize;
        return clamp ? (long) Math.min(Math.max(yTile, 0), Math.pow(2, zoom) - 1) : (long) Math.floor(yTile);
    }

    public final double groundResolution(double lat, int zoom, int tileSize, float scale) {
        // The cosine of latitude scales a fixed constant, which is then divided by the world width
        // times scale. With lat 0, zoom 0, tileSize 256 and scale 1 the result is the constant
        // over 256, about 156543. Each zoom step halves it.
        return Math.cos(lat * (Math.PI / 180D)) * 4.007501668557849E7D / (((long) tileSize << zoom) * scale);
    }

    public final double latToTileY(double lat, int zoom, int tileSize) {
        double n = Math.sin(0.017453292519943295D * lat);
        // The long cast before the shift keeps the world width from overflowing int; for example,
        // 256 << 24 is 2^32. Latitude 0 maps to half the width, e.g. 256 at zoom 1 with 256-pixel
        // tiles. North runs toward y 0.
        return (0.5 - Math.log((1 + n) / (1 - n)) / (4 * Math.PI)) * ((long) tileSize << zoom);
    }

    public final long latToTileIndex(double lat, int zoom, int tileSize, boolean clamp) {
        return clampTileY(latToTileY(lat, zoom, tileSize), zoom, tileSize, clamp);
    }

    public final double lonToTileX(double lon, int zoom, int tileSize) {
        // Longitude -180 maps to 0 and +180 to the full width. Lon 0 at zoom 1 with tileSize 256
        // gives 256, which lonToTileIndex turns into tile 1.
        return (lon + 180) / 360 * ((long) tileSize << zoom);
    }

    public final long lonToTileIndex(double lon, int zoom, int tileSize, boolean clamp) {
        return clampTileX(lonToTileX(lon, zoom, tileSize), zoom, tileSize, clamp);
    }

    public final double tileXToLon(double x, int zoom, int tileSize) {
        return 360 * (x / ((long) tileSize << zoom) - 0.5D);
    }

    public final double tileYToLat(double y, int zoom, int tileSize) {
        // Inverse of latToTileY: y 0 gives about 85.0511, and y equal to the world width gives
        // about -85.0511, the latitude limits of the grid.
        return 90 - 360 * Math.atan(Math.exp(-(0.5D - y / ((long) tileSize << zoom)) * (2 * Math.PI))) / Math.PI;
    }

    public final double tileIndexToLon(long x, int zoom, int tileSize) {
        // Multiplying by tileSize gives the tile's left edge, so index 1 at zoom 1 with 256-pixel
        // tiles returns longitude 0.
        return tileXToLon((long) tileSize * x, zoom, tileSize);
    }

    /**
     * Returns the tile's top edge; index 0 gives about 85.0511.
     */
    public final double tileIndexToLat(long y, int zoom, int tileSize) {
        return tileYToLat((long) tileSize * y, zoom, tileSize);
    }

    // Bit 8 of mask means the last argument takes its default value.
    public static double groundResolution$default(TileMath tileMath, double lat, int zoom, int tileSize, float scale, int mask, Object handler) {
        if ((mask & 8) != 0) {
            scale = 1.0F;
        }

        return tileMath.groundResolution(lat, zoom, tileSize, scale);
    }

    /**
     * When clamp is omitted it defaults to true, here and in lonToTileIndex$default.
     */
    public static long latToTileIndex$default(TileMath tileMath, double lat, int zoom, int tileSize, boolean clamp, int mask, Object handler) {
        if ((mask & 8) != 0) {
            clamp = true;
        }

        return tileMath.latToTileIndex(lat, zoom, tileSize, clamp);
    }

    public static long lonToTileIndex$default(TileMath tileMath, double lon, int zoom, int tileSize, boolean clamp, int mask, Object handler) {
        if ((mask & 8) != 0) {
            clamp = true;
        }

        return tileMath.lonToTileIndex(lon, zoom, tileSize, clamp);
    }
}
