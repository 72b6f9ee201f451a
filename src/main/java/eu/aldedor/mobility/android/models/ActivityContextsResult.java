/*
 * Bundles the activity contexts of one result with a single elapsed-realtime timestamp so they can
 * cross process boundaries as a Parcel. writeToParcel writes the list then the long, and the
 * Parcel constructor reads them back in that order.
 */
package eu.aldedor.mobility.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity contexts of one recognition result, with the result's elapsed-realtime timestamp
 * (comparable with SystemClock.elapsedRealtime()).
 */
public class ActivityContextsResult implements Parcelable {
    public List<ActivityContext> activityContexts;
    public long elapsedRealtimeMillis;

    public ActivityContextsResult(List<ActivityContext> activityContexts, long elapsedRealtimeMillis) {
        this.activityContexts = activityContexts;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    protected ActivityContextsResult(Parcel source) {
        // readTypedList fills the list it is given, so the list is created first. Each element is
        // rebuilt through ActivityContext.CREATOR.
        activityContexts = new ArrayList<>();
        source.readTypedList(activityContexts, ActivityContext.CREATOR);
        // Read after the list because it is written after the list.
        elapsedRealtimeMillis = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(activityContexts);
        dest.writeLong(elapsedRealtimeMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivityContextsResult> CREATOR = new Creator<ActivityContextsResult>() {
        @Override
        public ActivityContextsResult createFromParcel(Parcel source) {
            return new ActivityContextsResult(source);
        }

        @Override
        public ActivityContextsResult[] newArray(int size) {
            return new ActivityContextsResult[size];
        }
    };
}
