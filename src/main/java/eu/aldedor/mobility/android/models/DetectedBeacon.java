/*
 * Holds one beacon's identifiers and signal strength, all four as strings, and moves it across
 * processes as a Parcel.
 */
package eu.aldedor.mobility.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A beacon seen by the last ranging pass, as the binder hands it to the app.
 */
public class DetectedBeacon implements Parcelable {
    public String uuid;
    public String major;
    public String minor;
    public String rssi;

    public DetectedBeacon(String uuid, String major, String minor, String rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    /**
     * Reads in exactly the order writeToParcel writes: uuid, major, minor, rssi. Changing the
     * order on only one side would put values in the wrong fields. Null strings come back as null.
     */
    protected DetectedBeacon(Parcel source) {
        uuid = source.readString();
        major = source.readString();
        minor = source.readString();
        rssi = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(major);
        dest.writeString(minor);
        dest.writeString(rssi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetectedBeacon> CREATOR = new Creator<DetectedBeacon>() {
        @Override
        public DetectedBeacon createFromParcel(Parcel source) {
            return new DetectedBeacon(source);
        }

        @Override
        public DetectedBeacon[] newArray(int size) {
            return new DetectedBeacon[size];
        }
    };
}
