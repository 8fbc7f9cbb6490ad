/*
 * Carries a map center, zoom level and heading between components as a Parcelable. fromMapView
 * captures all three from a MapView, while only center and zoom have getters.
 */
package com.miberen.mapapp

import android.os.Parcel
import android.os.Parcelable
import geo.GeoPoint

/**
 * Holds a map position as a Parcelable.
 *
 */
class MapPosition (
    private val mapCenter: GeoPoint,
    private val zoomLevel: Int,
    private val heading: Float
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them; a null center throws here.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(GeoPoint::class.java.classLoader)!!, parcel.readInt(), parcel.readFloat())

    fun getMapCenter() = mapCenter

    fun getZoomLevel() = zoomLevel

    companion object CREATOR : Parcelable.Creator<MapPosition> {

        override fun createFromParcel(parcel: Parcel) = MapPosition(parcel)

        fun fromMapView(mapView: MapView): MapPosition {
            val mapCenter = mapView.getMapCenter()
            return MapPosition(mapCenter, mapView.zoomLevel, mapView.heading)
        }

        override fun newArray(size: Int): Array<MapPosition?> = arrayOfNulls(size)
    }

    /**
     * This order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(mapCenter, flags)
        parcel.writeInt(zoomLevel)
        parcel.writeFloat(heading)
    }

    override fun describeContents() = 0
}
