/*
 * Builds the Descriptions text variants on top of describeCoords(lat, lon, sep) and getLabel. The
 * Location and Waypoint overloads only unpack latitude and longitude and forward them. The
 * "WithType" forms append the label, and describeSource turns a bounding box into two ranges.
 */
package com.miberen.mapapp

import android.content.Context
import android.location.Location
import geo.BoundingBox

abstract class AbstractCoordinateFormatter : Descriptions {

    override fun describeCoordsWithType(ctx: Context, lat: Double, lon: Double, sep: String): String {
        val label = getLabel(ctx)
        val sb = StringBuilder(describeCoords(lat, lon, sep))
        // A blank label (empty or whitespace only) adds nothing. A label "X" with sep ", " appends
        // ", (X)" after the coordinate text.
        if (!label.isBlank()) {
            sb.append(sep).append("(").append(label).append(")")
        }
        return sb.toString()
    }

    override fun describeLocationWithType(ctx: Context, location: Location, sep: String): String {
        return describeCoordsWithType(ctx, location.latitude, location.longitude, sep)
    }

    override fun describeItemWithType(ctx: Context, gp: Waypoint, sep: String): String {
        return describeCoordsWithType(ctx, gp.latitude, gp.longitude, sep)
    }

    override fun describeItem(gp: Waypoint, sep: String): String {
        return describeCoords(gp.latitude, gp.longitude, sep)
    }

    override fun describeLocation(location: Location, sep: String): String {
        return describeCoords(location.latitude, location.longitude, sep)
    }

    override fun describeSource(bbox: BoundingBox, sep: String): String {
        val latNorth = bbox.maxLat
        val latSouth = bbox.minLat
        val lonWest = bbox.minLon
        val lonEast = bbox.maxLon

        // The corners are formatted with ";" so they can be split again. This requires
        // describeCoords to put at least one ";" in its result, or sw[1] and ne[1] throw.
        val swStr = describeCoords(latSouth, lonWest, ";")
        val neStr = describeCoords(latNorth, lonEast, ";")

        val sw = swStr.split(";")
        val ne = neStr.split(";")

        val sb = StringBuilder()
        // Pairs matching parts of the two corners: the first parts "S1 - N1", then sep, then the
        // second parts "W1 - E1". The south-west corner always comes first in each pair.
        sb
                .append(sw[0])
                .append(" - ")
                .append(ne[0])
                .append(sep)

                .append(sw[1])
                .append(" - ")
                .append(ne[1])

        return sb.toString()
    }

    abstract override fun getLabel(ctx: Context): String
}
