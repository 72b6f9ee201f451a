/*
 * Holds one three-axis sensor reading with a timestamp, an optional sensor type and a to-one link
 * to its Drive, stored by ObjectBox and also passed through Android Parcels. The database keeps
 * the type as its ordinal through SensorTypeConverter, while the parcel form writes x, y, z,
 * timestamp and the ordinal, or -1 for no type; neither id nor drive travels in a parcel.
 */
package eu.aldedor.mobility.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToOne;

import java.io.Serializable;

@Entity
public class SensorEvent implements Serializable, Parcelable {

    /**
     * Not persisted; SensorEventCursor sets it after each put.
     */
    public transient BoxStore __boxStore;

    @Id
    public long id;

    public float x;
    public float y;
    public float z;
    public long timestamp;

    public SENSOR_TYPE type;

    public static class SensorTypeConverter implements
            PropertyConverter<SENSOR_TYPE, Integer> {
        @Override
        public SENSOR_TYPE convertToEntityProperty(Integer databaseValue) {
            // databaseValue must be null or a valid ordinal, 0 to 2.
            return databaseValue == null ? null : SENSOR_TYPE.values()[databaseValue];
        }

        @Override
        public Integer convertToDatabaseValue(SENSOR_TYPE entityProperty) {
            return entityProperty == null ? null : entityProperty.ordinal();
        }
    }

    public ToOne<Drive> getDrive() {
        return drive;
    }

    /**
     * Initialised at declaration, so every constructor, the Parcel one included, gets a ToOne
     * bound to this object.
     */
    public ToOne<Drive> drive = new ToOne<>(this, SensorEvent_.drive);



    /**
     * Both the converter and the parcel form store ordinals, so reordering or inserting constants
     * changes how saved rows and parcels read back.
     */
    public enum SENSOR_TYPE {ACCELEROMETER, GYROSCOPE, MAGNETOMETER}

    public SensorEvent() {
    }

    public long getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SENSOR_TYPE getType() {
        return type;
    }


    public SensorEvent(float x, float y, float z, long timestamp, SENSOR_TYPE type) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
        this.type = type;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; id stays 0 and drive starts with a
     * fresh ToOne.
     */
    public SensorEvent(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
        timestamp = in.readLong();
        int typeOrdinal = in.readInt();
        type = typeOrdinal == -1 ? null : SENSOR_TYPE.values()[typeOrdinal];
    }

    public static final Creator<SensorEvent> CREATOR = new Creator<SensorEvent>() {
        @Override
        public SensorEvent createFromParcel(Parcel in) {
            return new SensorEvent(in);
        }

        @Override
        public SensorEvent[] newArray(int size) {
            return new SensorEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(z);
        dest.writeLong(timestamp);
        // Writes the ordinal or -1 for null, e.g. GYROSCOPE writes 1.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }
}
