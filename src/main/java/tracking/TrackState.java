/*
 * Carries the tracking service's state flags to the UI as a single int. writeToParcel stores just
 * that int, and CREATOR builds a new TrackState from it, so the parcel holds one value.
 */
package tracking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tracking service's state as the UI gets it: the state flags of
 * com.miberen.mapapp.TrackingService (recording, paused, go-to, location shown, ...).
 */
public class TrackState implements Parcelable {

    /**
     * A bit set; single states are read by masking.
     */
    public final int flags;

    public TrackState(int flags) {
        this.flags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeInt(flags);
    }

    public static final Creator<TrackState> CREATOR = new Creator<TrackState>() {
        @Override
        public TrackState createFromParcel(Parcel in) {
            return new TrackState(in.readInt());
        }

        @Override
        public TrackState[] newArray(int size) {
            return new TrackState[size];
        }
    };
}
