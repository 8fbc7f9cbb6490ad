/*
 * An immutable position and time, built from plain values, from an android Location or from a
 * parcel. `writeToParcel` and the Parcel constructor must keep the same order: latitude,
 * longitude, then the time as a long.
 */
package geo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded fix: position and time of a location, such as where a track started.
 */
public class LocationFix implements Parcelable {

    public final double latitude;
    public final double longitude;
    public final long time;

    public LocationFix(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public LocationFix(Location l) {
        // Keeps only latitude, longitude and the Location's time in epoch milliseconds; altitude,
        // speed and accuracy are dropped.
        this(l.getLatitude(), l.getLongitude(), l.getTime());
    }

    protected LocationFix(Parcel in) {
        this(in.readDouble(), in.readDouble(), in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(time);
    }

    public static final Creator<LocationFix> CREATOR = new Creator<LocationFix>() {
        @Override
        public LocationFix createFromParcel(Parcel in) {
            return new LocationFix(in);
        }

        @Override
        public LocationFix[] newArray(int size) {
            return new LocationFix[size];
        }
    };
}
