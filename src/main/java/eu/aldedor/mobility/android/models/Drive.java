/*
 * A drive restored by Java deserialization: private fields with no setters, whose values come from
 * the stored stream, plus read accessors. Points are held twice, as gpsLoggerPoints and inside
 * events. filterGPSLoggerPoints rebuilds the list from the events.
 */
package eu.aldedor.mobility.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A drive as older SDK versions stored it: Java-serialized into a private "drive_*" file (read
 * back with ObjectStorage.readObject by the legacy upload pass). New drives live in the ObjectBox
 * entity {@link eu.aldedor.mobility.android.database.entities.Drive}.
 */
public class Drive implements Serializable {
    /**
     * Must stay 1L to read files already written. Renaming or retyping a field also changes what
     * the stored streams map onto.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Number of GPS points recorded.
     */
    public int points;

    private String filename;
    private String name;
    private long startTime;
    private long startSystemTime;
    private long endTime;
    private long deltaTime;
    private long startNtpTimestamp;
    private int mockPoints;
    private double distance;
    private boolean recordingAutoStarted;
    private boolean recordingAutoStopped;
    private boolean closeToBeaconStarted;
    private boolean closeToBeaconStopped;
    private GPSLoggerPoint lastPoint;
    /**
     * Field initializers do not run on deserialization. The lists come from the stream, so a
     * stream without these fields leaves them null.
     */
    private List<GPSLoggerPoint> gpsLoggerPoints = new ArrayList<>();
    private List<DriveEvent> events = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the drive.
     */
    public List<DriveEvent> getEvents() {
        return events;
    }

    public List<GPSLoggerPoint> getGpsLoggerPoints() {
        return gpsLoggerPoints;
    }

    /**
     * The GPS points among the events, in event order.
     */
    public List<GPSLoggerPoint> filterGPSLoggerPoints() {
        // Example: events [point A, null, an event without a point, point B] give [A, B]. Null
        // events and events whose getPoint is null are skipped.
        List<GPSLoggerPoint> result = new ArrayList<>();
        for (DriveEvent event : events) {
            if (event != null && event.getPoint() != null) {
                result.add(event.getPoint());
            }
        }
        return result;
    }

    public GPSLoggerPoint getLastPoint() {
        return lastPoint;
    }

    public String getFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStartSystemTime() {
        return startSystemTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    public long getStartNtpTimestamp() {
        return startNtpTimestamp;
    }

    public int getMockPoints() {
        return mockPoints;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isRecordingAutoStarted() {
        return recordingAutoStarted;
    }

    public boolean isRecordingAutoStopped() {
        return recordingAutoStopped;
    }

    public boolean isCloseToBeaconStarted() {
        return closeToBeaconStarted;
    }

    public boolean isCloseToBeaconStopped() {
        return closeToBeaconStopped;
    }
}
