/*
 * Carries one activity guess between components, either as an Android Parcel or through Java
 * serialization. The parcel form writes the enum by name and the confidence as an int. The Parcel
 * constructor reads them back in the same order.
 */
package eu.aldedor.mobility.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One detected activity and its confidence (0-100). contextType stays null until a known
 * activity code is mapped onto it.
 */
public class ActivityContext implements Parcelable, Serializable {
    /**
     * Must stay 1L so that streams already written still match this class.
     */
    private static final long serialVersionUID = 1L;

    public enum ContextType {
        AUTOMOTIVE, CYCLING, RUNNING, STILL, TILTING, WALKING, UNKNOWN
    }

    public ContextType contextType;
    public int confidence;

    public ActivityContext() {
    }

    protected ActivityContext(Parcel source) {
        String type = source.readString();
        // A null written for a null contextType comes back as null. Any name that is not an enum
        // constant makes valueOf throw IllegalArgumentException, so renaming a constant breaks
        // parcels made with the old name.
        contextType = type != null ? ContextType.valueOf(type) : null;
        confidence = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contextType != null ? contextType.name() : null);
        dest.writeInt(confidence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Example output: [ActivityContext WALKING 80].
        return "[ActivityContext " + contextType + " " + confidence + "]";
    }

    public static final Creator<ActivityContext> CREATOR = new Creator<ActivityContext>() {
        @Override
        public ActivityContext createFromParcel(Parcel source) {
            return new ActivityContext(source);
        }

        @Override
        public ActivityContext[] newArray(int size) {
            return new ActivityContext[size];
        }
    };
}
