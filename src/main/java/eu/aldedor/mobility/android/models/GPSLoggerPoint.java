/*
 * Holds one location fix (coordinates, horizontal accuracy, time, speed, altitude, bearing and a
 * mocked flag) and moves it between components either as a Parcel or through Java serialization.
 * The public constructor fills the core values, while the optional altitude and bearing accuracies
 * are set afterwards through their setters, which also raise has-flags. writeToParcel and
 * readFromParcel stream the same twelve values in the same order, and CREATOR rebuilds points from
 * a Parcel through the private constructor. DriveSensingBlock wraps each point it receives in a
 * drive event and keeps the latest one.
 */
package eu.aldedor.mobility.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The type GPS logger point.
 */
public class GPSLoggerPoint implements Parcelable, Serializable {

	/**
	 * Pins the serialization version, so Java serialization does not derive one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 4791939407718988492L;

	//coordinates
	public double latitude;
	public double longitude;
	public float accuracy;

	//values
	public long timestamp;
	public float speed;

	//more data
	public double altitude;
	private float altitudeAccuracy;
	public float bearing;
	private float bearingAccuracy;

	/**
	 * False until the matching setter runs, since the constructor never touches them; the getters
	 * below let a reader tell a supplied accuracy of 0 from one that was never set.
	 */
	private boolean hasBearingAccuracy = false;
	private boolean hasAltitudeAccuracy = false;

	public boolean mockedPoint = false;

	public float getAltitudeAccuracy() {
		return altitudeAccuracy;
	}

	public float getBearingAccuracy() {
		return bearingAccuracy;
	}

	public boolean getHasAltitudeAccuracy() {
		return hasAltitudeAccuracy;
	}

	public boolean getHasBearingAccuracy() {
		return hasBearingAccuracy;
	}

	/**
	 * Reading from parcel.
	 *
	 * @param source the source
	 */
	public void readFromParcel(Parcel source) {
		// Must read in exactly the order writeToParcel writes; moving or adding a field on one
		// side only shifts every later value. Each boolean comes back as an int, and only 1 counts
		// as true.
		latitude = source.readDouble();
		longitude = source.readDouble();
		accuracy = source.readFloat();
		timestamp = source.readLong();
		speed = source.readFloat();

		altitude = source.readDouble();
		altitudeAccuracy = source.readFloat();
		bearing = source.readFloat();
		bearingAccuracy = source.readFloat();
		hasBearingAccuracy = source.readInt() == 1;
		hasAltitudeAccuracy = source.readInt() == 1;
		mockedPoint = source.readInt() == 1;
	}

	/**
	 * Sets altitude accuracy.
	 *
	 * @param altitudeAccuracy the altitude accuracy
	 */
	public void setAltitudeAccuracy(float altitudeAccuracy) {
		this.altitudeAccuracy = altitudeAccuracy;
		hasAltitudeAccuracy = true;
	}

	/**
	 * Sets bearing accuracy.
	 *
	 * @param bearingAccuracy the bearing accuracy
	 */
	public void setBearingAccuracy(float bearingAccuracy) {
		this.bearingAccuracy = bearingAccuracy;
		hasBearingAccuracy = true;
	}

	@Override
	public String toString() {
		// The two has-flags are left out, so an accuracy that was never set prints as 0.0.
		return "[lat: " + latitude + ", long: " + longitude + ", speed: " + speed
				+ ", accuracy: " + accuracy + ", timestamp: " + timestamp + ", altitude:" + altitude + ", altitudeAccuracy:" + altitudeAccuracy
				+ ", bearing:" + bearing + ", bearingAccuracy:" + bearingAccuracy + ", mockedPoint:" + mockedPoint + "]";
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(accuracy);
		dest.writeLong(timestamp);
		dest.writeFloat(speed);

		dest.writeDouble(altitude);
		dest.writeFloat(altitudeAccuracy);
		dest.writeFloat(bearing);
		dest.writeFloat(bearingAccuracy);
		// Each flag goes out as 1 or 0, matching the == 1 checks in readFromParcel.
		dest.writeInt(hasBearingAccuracy ? 1 : 0);
		dest.writeInt(hasAltitudeAccuracy ? 1 : 0);
		dest.writeInt(mockedPoint ? 1 : 0);
	}

	/**
	 * Instantiates a new GPS logger point.
	 *
	 * @param latitude  the latitude
	 * @param longitude the longitude
	 * @param accuracy  the accuracy
	 * @param timestamp the timestamp
	 * @param speed     the speed
	 * @param altitude  the altitude
	 * @param bearing   the bearing
	 * @param mocked    the mocked
	 */
	public GPSLoggerPoint(double latitude,
	                      double longitude,
	                      float accuracy,
	                      long timestamp,
	                      float speed,
	                      double altitude,
	                      float bearing,
	                      boolean mocked
	) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.timestamp = timestamp;
		this.speed = speed;
		this.altitude = altitude;
		this.bearing = bearing;
		this.mockedPoint = mocked;

	}

	@Override
	public GPSLoggerPoint clone() {
		// Rebuilds the point through the public constructor from the eight core values it takes.
		return new GPSLoggerPoint(latitude, longitude, accuracy,
				timestamp, speed, altitude,
				bearing, mockedPoint
		);
	}

	/**
	 * Called from CREATOR; every field is filled from the Parcel through readFromParcel.
	 */
	private GPSLoggerPoint(Parcel source) {
		readFromParcel(source);
	}

	public static final Parcelable.Creator<GPSLoggerPoint> CREATOR = new Parcelable.Creator<GPSLoggerPoint>() {

		public GPSLoggerPoint createFromParcel(Parcel source) {
			return new GPSLoggerPoint(source);
		}

		public GPSLoggerPoint[] newArray(int size) {
			return new GPSLoggerPoint[size];
		}
	};

}
