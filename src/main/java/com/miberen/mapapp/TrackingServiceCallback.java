/*
 * Defines a Binder callback, as an IInterface, through which location, track-state, progress and
 * time events arrive. Stub is the receiving side: it registers itself under the interface
 * descriptor. Its onTransact maps each transaction code from 1 to 7 to one callback method,
 * reading arguments from the Parcel in the order the sender wrote them. Parcelable arguments
 * travel behind an int presence flag that ParcelHelper reads, and subclasses of Stub implement the
 * callback methods.
 */
package com.miberen.mapapp;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import tracking.TrackState;

public interface TrackingServiceCallback extends IInterface
{
    /**
     * Reads a parcelable that is preceded by a presence flag; returns null when the flag is 0.
     */
    public static abstract class ParcelHelper {
        static Object readNullableParcelable(Parcel in, Parcelable.Creator c) {
            return readParcelableOrNull(in, c);
        }

        private static Object readParcelableOrNull(Parcel in,
                                                   Parcelable.Creator creator) {
            // The sender writes 0 for null, or a nonzero int before the object's own data. This
            // read must therefore run once for each nullable argument to keep the Parcel position
            // aligned.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            } else {
                return null;
            }
        }
    }

    public static abstract class Stub extends Binder implements TrackingServiceCallback
    {
        public Stub()
        {
            // attachInterface ties this object to the descriptor, so a queryLocalInterface lookup
            // in the same process returns this object directly rather than a proxy.
            this.attachInterface(this, "com.miberen.mapapp.ITrackingServiceCallback");
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Codes 1 to 16777215 are the span Binder leaves for user calls. For these,
            // enforceInterface checks that the caller wrote the same descriptor token first, and
            // throws SecurityException otherwise.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.miberen.mapapp.ITrackingServiceCallback");
            }

            // INTERFACE_TRANSACTION lies outside that span, so it skips the token check and only
            // answers with the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.miberen.mapapp.ITrackingServiceCallback");
                return true;
            }

            if (code == 1) {
                // Reads happen in argument order: a flagged Location, then a flagged LocationFix,
                // then an int where any nonzero value means true. Reading in another order would
                // misparse the rest of the Parcel.
                onLocationUpdate((Location) ParcelHelper.readNullableParcelable(data, Location.CREATOR),
                        (geo.LocationFix) ParcelHelper.readNullableParcelable(data, geo.LocationFix.CREATOR),
                        data.readInt() != 0);

                reply.writeNoException();
                return true;
            }

            if (code == 2) {
                onLocationRecorded((Location) ParcelHelper.readNullableParcelable(data, Location.CREATOR),
                        (geo.LocationFix) ParcelHelper.readNullableParcelable(data, geo.LocationFix.CREATOR));

                reply.writeNoException();
                return true;
            }

            if (code == 3) {
                onLocationFix((Location) ParcelHelper.readNullableParcelable(data, Location.CREATOR));

                reply.writeNoException();
                return true;
            }

            if (code == 4) {
                onTrackEvent((geo.GeoPoint) ParcelHelper.readNullableParcelable(data, geo.GeoPoint.CREATOR));
                reply.writeNoException();
                return true;
            }
            if (code == 5) {
                onTrackStateChanged((TrackState) ParcelHelper.readNullableParcelable(data, TrackState.CREATOR));
                reply.writeNoException();
                return true;
            }
            if (code == 6) {
                // Java evaluates arguments left to right, so the first int read becomes percent
                // and the second becomes eta.
                onProgress(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            if (code == 7) {
                onTimeUpdate(data.readLong());

                reply.writeNoException();
                return true;
            }

            // Codes not handled above are passed to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void onLocationUpdate(Location l, geo.LocationFix trackStart, boolean hasMinDist);

    public void onLocationRecorded(Location l, geo.LocationFix trackStart);

    public void onLocationFix(Location l);

    public void onTrackEvent(geo.GeoPoint gp);

    public void onTrackStateChanged(TrackState newState);

    public void onProgress(int percent, int eta);

    public void onTimeUpdate(long curTime);
}
