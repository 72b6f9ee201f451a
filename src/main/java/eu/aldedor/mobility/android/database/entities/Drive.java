/*
 * Keeps one recorded drive as a database row together with its running totals. Each addEvent
 * overload wraps its input in a DriveEvent or SensorEvent, appends it to the matching backlink
 * list and stamps lastEventUpdatedAt; the GPS overload also updates points, lastPoint and
 * distance, so GPS points must come through it for those totals to stay right. Event times from
 * calculateTimeStampForNow and calculateDeltaBetweenStartAndGPSPoint depend on startTime and
 * elapsedBootTimeOnStart being set at the start of the drive. The Parcel form carries the scalar
 * fields and lastPoint only, in one fixed order shared by the Parcel constructor and
 * writeToParcel.
 */
package eu.aldedor.mobility.android.database.entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.models.sensors.AccelerometerAlert;
import eu.aldedor.mobility.android.models.sensors.AccelerometerReading;
import eu.aldedor.mobility.android.models.sensors.GyroscopeReading;
import eu.aldedor.mobility.android.models.sensors.HeartbeatReading;
import eu.aldedor.mobility.android.models.sensors.MagnetometerReading;
import eu.aldedor.mobility.android.util.GeoUtils;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Backlink;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorded drive. GPS points, metadata, heartbeats and alerts are DriveEvents; raw
 * accelerometer, gyroscope and magnetometer samples are SensorEvents. Both lists are backlinks of
 * the events' drive relation and are written with the drive.
 */
@Entity
public class Drive implements Serializable, Parcelable {

    /**
     * Transient, so Java serialization skips it. DriveCursor sets it on every put.
     */
    public transient BoxStore __boxStore;

    /**
     * ObjectBox assigns the id on the first put while it is 0; a Parcel copy comes back with 0, so
     * putting it stores a new row.
     */
    @Id
    public long id;

    /**
     * Base of every event time: both timestamp methods add a boot-clock offset to it.
     */
    public long startTime;
    public long startSystemTime;
    public long endTime;
    public long deltaTime;
    /**
     * Must hold the SystemClock.elapsedRealtime reading in milliseconds taken together with
     * startTime; both timestamp methods subtract it from a later boot-clock reading.
     */
    public long elapsedBootTimeOnStart;
    public long startNtpTimestamp;
    /**
     * Index of the point at which startNtpTimestamp was taken; -1 while none is taken.
     */
    public long startNtpTimestampPoint = -1;
    public long endNtpTimestamp;
    public int mockPoints;
    public boolean recordingAutoStarted;
    public boolean recordingAutoStopped;
    public String filename;
    public String name;
    public boolean closeToBeaconStarted;
    public boolean closeToBeaconStopped;
    public boolean hasCallPermissions;
    /**
     * MobilityApi.getNumberOfUnsyncedTrips counts a drive only when this is true, shouldSync is
     * still true and driverId matches the stored driver.
     */
    public boolean driveRecordingFinished;
    public int driverId;
    public boolean uploadInProgress;
    /**
     * True until an upload answer says the drive must not be sent again.
     */
    public boolean shouldSync = true;
    /**
     * Wall-clock time of the last added event, 0 while none was added.
     */
    public long lastEventUpdatedAt;
    /**
     * Number of GPS points added.
     */
    public int points;

    /**
     * Stored as a JSON string column through LastPointConverter; it stays null until the first GPS
     * point is added.
     */
    @Convert(converter = LastPointConverter.class, dbType = String.class)
    public GPSLoggerPoint lastPoint;

    /**
     * Kilometres between consecutive GPS points, summed.
     */
    public double distance;

    /**
     * Initialised at declaration, so a Drive from either constructor has a list to add to.
     */
    @Backlink(to = "drive")
    public ToMany<DriveEvent> events = new ToMany<>(this, Drive_.events);

    @Backlink(to = "drive")
    public ToMany<SensorEvent> sensorEvents = new ToMany<>(this, Drive_.sensorEvents);

    /**
     * ObjectBox builds converters through a public no-argument constructor, so the target class is
     * fixed in this subclass instead of being passed in.
     */
    public static class LastPointConverter extends JsonConverter<GPSLoggerPoint> {
        public LastPointConverter() {
            super(GPSLoggerPoint.class);
        }
    }

    /**
     * ObjectBox uses this constructor to create instances when reading rows.
     */
    public Drive() {
    }

    public long getId() {
        return id;
    }

    public List<DriveEvent> getEvents() {
        return events;
    }

    public List<SensorEvent> getSensorEvents() {
        return sensorEvents;
    }

    /**
     * Every DriveEvent goes through here, so lastEventUpdatedAt always follows the newest event;
     * it uses the wall clock, not the boot-clock scale of calculateTimeStampForNow.
     */
    private void addDriveEvent(DriveEvent event) {
        events.add(event);
        lastEventUpdatedAt = System.currentTimeMillis();
    }

    /**
     * Shared by the three raw-sensor overloads, which differ only in the type tag; samples never
     * change points, distance or lastPoint.
     */
    private void addSensorEvent(float x, float y, float z, long timestamp, SensorEvent.SENSOR_TYPE type) {
        sensorEvents.add(new SensorEvent(x, y, z, timestamp, type));
        lastEventUpdatedAt = System.currentTimeMillis();
    }

    /**
     * Adds a GPS point: counts it, adds the distance from the previous point and keeps it as the
     * last point.
     */
    public void addEvent(GPSLoggerPoint point) {
        if (lastPoint != null) {
            distance += GeoUtils.distanceKm(lastPoint.latitude, lastPoint.longitude, point.latitude, point.longitude);
        }
        // Must run after the distance step, which measures from the previous point.
        lastPoint = point;
        points++;
        addDriveEvent(new DriveEvent(point));
    }

    /**
     * Metadata, heartbeats and alerts are only wrapped and appended; they leave points, distance
     * and lastPoint as they were.
     */
    public void addEvent(MetaDataEvent metaDataEvent) {
        addDriveEvent(new DriveEvent(metaDataEvent));
    }

    public void addEvent(HeartbeatReading heartbeatReading) {
        addDriveEvent(new DriveEvent(heartbeatReading));
    }

    public void addEvent(AccelerometerAlert accelerometerAlert) {
        addDriveEvent(new DriveEvent(accelerometerAlert));
    }

    /**
     * The sample keeps its own timestamp, while lastEventUpdatedAt takes the wall clock at the
     * time of adding.
     */
    public void addEvent(AccelerometerReading reading) {
        addSensorEvent(reading.getX(), reading.getY(), reading.getZ(), reading.getTimestamp(), SensorEvent.SENSOR_TYPE.ACCELEROMETER);
    }

    public void addEvent(GyroscopeReading reading) {
        addSensorEvent(reading.getX(), reading.getY(), reading.getZ(), reading.getTimestamp(), SensorEvent.SENSOR_TYPE.GYROSCOPE);
    }

    public void addEvent(MagnetometerReading reading) {
        addSensorEvent(reading.getX(), reading.getY(), reading.getZ(), reading.getTimestamp(), SensorEvent.SENSOR_TYPE.MAGNETOMETER);
    }

    /**
     * The start time plus the time elapsed since the start on the boot clock, so wall-clock
     * changes during the drive do not move event times.
     */
    public long calculateTimeStampForNow() {
        // With startTime 1,000,000, elapsedBootTimeOnStart 5,000 and a boot clock now at 65,000,
        // the result is 1,000,000 + 60,000 = 1,060,000.
        return startTime + (SystemClock.elapsedRealtime() - elapsedBootTimeOnStart);
    }

    /**
     * The time of a fix on the same scale as calculateTimeStampForNow, from the fix's boot-clock
     * time.
     */
    public long calculateDeltaBetweenStartAndGPSPoint(Location location) {
        // getElapsedRealtimeNanos is in nanoseconds, so dividing by 1,000,000 brings it to the
        // milliseconds of elapsedBootTimeOnStart; a fix at 2,500,000,000 ns with a start at 1,000
        // ms gives startTime + 1,500.
        return startTime + (location.getElapsedRealtimeNanos() / 1000000L - elapsedBootTimeOnStart);
    }

    public void calculateAndSetTripEndTimestamp() {
        // endTime lands on the same scale as the event times rather than on the current wall
        // clock.
        endTime = calculateTimeStampForNow();
    }

    /**
     * The GPS points among the events, in event order.
     */
    public List<GPSLoggerPoint> filterGPSLoggerPoints() {
        // Null entries and events without a point are skipped; on a Parcel copy the result is
        // empty even when points is above zero, since events do not travel in the Parcel.
        List<GPSLoggerPoint> result = new ArrayList<>();
        for (DriveEvent event : events) {
            if (event != null && event.getPoint() != null) {
                result.add(event.getPoint());
            }
        }
        return result;
    }

    /**
     * The metadata events among the events, in event order.
     */
    public List<MetaDataEvent> filterMetaDataEvents() {
        // Same walk as filterGPSLoggerPoints, keeping the metadata side; a new list is built on
        // each call.
        List<MetaDataEvent> result = new ArrayList<>();
        for (DriveEvent event : events) {
            if (event != null && event.getMetadata() != null) {
                result.add(event.getMetadata());
            }
        }
        return result;
    }

    public GPSLoggerPoint getLastPoint() {
        return lastPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartSystemTime() {
        return startSystemTime;
    }

    public void setStartSystemTime(long startSystemTime) {
        this.startSystemTime = startSystemTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    public void setDeltaTime(long deltaTime) {
        this.deltaTime = deltaTime;
    }

    public long getElapsedBootTimeOnStart() {
        return elapsedBootTimeOnStart;
    }

    public void setElapsedBootTimeOnStart(long elapsedBootTimeOnStart) {
        this.elapsedBootTimeOnStart = elapsedBootTimeOnStart;
    }

    public long getStartNtpTimestamp() {
        return startNtpTimestamp;
    }

    public void setStartNtpTimestamp(long startNtpTimestamp) {
        this.startNtpTimestamp = startNtpTimestamp;
    }

    public long getStartNtpTimestampPoint() {
        return startNtpTimestampPoint;
    }

    public void setStartNtpTimestampPoint(long startNtpTimestampPoint) {
        this.startNtpTimestampPoint = startNtpTimestampPoint;
    }

    public void setEndNtpTimestamp(long endNtpTimestamp) {
        this.endNtpTimestamp = endNtpTimestamp;
    }

    public int getMockPoints() {
        return mockPoints;
    }

    public void setMockPoints(int mockPoints) {
        this.mockPoints = mockPoints;
    }

    public boolean isRecordingAutoStarted() {
        return recordingAutoStarted;
    }

    public void setRecordingAutoStarted(boolean recordingAutoStarted) {
        this.recordingAutoStarted = recordingAutoStarted;
    }

    public boolean isRecordingAutoStopped() {
        return recordingAutoStopped;
    }

    public void setRecordingAutoStopped(boolean recordingAutoStopped) {
        this.recordingAutoStopped = recordingAutoStopped;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCloseToBeaconStarted() {
        return closeToBeaconStarted;
    }

    public boolean isCloseToBeaconStopped() {
        return closeToBeaconStopped;
    }

    public void setCloseToBeaconStopped(boolean closeToBeaconStopped) {
        this.closeToBeaconStopped = closeToBeaconStopped;
    }

    public boolean isDriveRecordingFinished() {
        return driveRecordingFinished;
    }

    public void setDriveRecordingFinished(boolean driveRecordingFinished) {
        this.driveRecordingFinished = driveRecordingFinished;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public boolean isUploadInProgress() {
        return uploadInProgress;
    }

    public void setUploadInProgress(boolean uploadInProgress) {
        this.uploadInProgress = uploadInProgress;
    }

    /**
     * Setting it to false takes the drive out of MobilityApi.getNumberOfUnsyncedTrips.
     */
    public void setShouldSync(boolean shouldSync) {
        this.shouldSync = shouldSync;
    }

    public long getLastEventUpdatedAt() {
        return lastEventUpdatedAt;
    }

    public int getPoints() {
        return points;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. id and the event lists are not
     * parceled, so the copy has id 0 and no events.
     */
    public Drive(Parcel in) {
        // The Parcel has no keys, so reading one value out of order shifts every later field onto
        // the wrong value.
        startTime = in.readLong();
        startSystemTime = in.readLong();
        endTime = in.readLong();
        deltaTime = in.readLong();
        elapsedBootTimeOnStart = in.readLong();
        startNtpTimestamp = in.readLong();
        startNtpTimestampPoint = in.readLong();
        endNtpTimestamp = in.readLong();
        mockPoints = in.readInt();
        // Only 1 reads as true, matching the 1 or 0 that writeToParcel writes for each boolean.
        recordingAutoStarted = in.readInt() == 1;
        recordingAutoStopped = in.readInt() == 1;
        filename = in.readString();
        name = in.readString();
        closeToBeaconStarted = in.readInt() == 1;
        closeToBeaconStopped = in.readInt() == 1;
        hasCallPermissions = in.readInt() == 1;
        driveRecordingFinished = in.readInt() == 1;
        driverId = in.readInt();
        uploadInProgress = in.readInt() == 1;
        shouldSync = in.readInt() == 1;
        lastEventUpdatedAt = in.readLong();
        points = in.readInt();
        // The GPSLoggerPoint class loader lets the Parcel rebuild the point; a null lastPoint
        // written by writeParcelable reads back as null.
        lastPoint = in.readParcelable(GPSLoggerPoint.class.getClassLoader());
        distance = in.readDouble();
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR field to rebuild Drive
     * objects from a Parcel.
     */
    public static final Creator<Drive> CREATOR = new Creator<Drive>() {
        @Override
        public Drive createFromParcel(Parcel in) {
            return new Drive(in);
        }

        @Override
        public Drive[] newArray(int size) {
            // Only allocates the array; its slots stay null.
            return new Drive[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to Drive must be written here and read in the Parcel constructor at the
        // same position, or the copy reads wrong values.
        dest.writeLong(startTime);
        dest.writeLong(startSystemTime);
        dest.writeLong(endTime);
        dest.writeLong(deltaTime);
        dest.writeLong(elapsedBootTimeOnStart);
        dest.writeLong(startNtpTimestamp);
        dest.writeLong(startNtpTimestampPoint);
        dest.writeLong(endNtpTimestamp);
        dest.writeInt(mockPoints);
        dest.writeInt(recordingAutoStarted ? 1 : 0);
        dest.writeInt(recordingAutoStopped ? 1 : 0);
        dest.writeString(filename);
        dest.writeString(name);
        dest.writeInt(closeToBeaconStarted ? 1 : 0);
        dest.writeInt(closeToBeaconStopped ? 1 : 0);
        dest.writeInt(hasCallPermissions ? 1 : 0);
        dest.writeInt(driveRecordingFinished ? 1 : 0);
        dest.writeInt(driverId);
        dest.writeInt(uploadInProgress ? 1 : 0);
        dest.writeInt(shouldSync ? 1 : 0);
        dest.writeLong(lastEventUpdatedAt);
        dest.writeInt(points);
        // Passes the flags on to GPSLoggerPoint's own writeToParcel.
        dest.writeParcelable(lastPoint, flags);
        dest.writeDouble(distance);
    }
}
