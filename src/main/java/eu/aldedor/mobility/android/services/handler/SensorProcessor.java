/*
 * Receives sensor events, routes them by sensor type and forwards accelerometer, gyroscope and
 * magnetometer readings to a SensorCallback, throttled per sensor by the sampling periods in the
 * given configuration. Each reading is wrapped in a SensorSample, which keeps the event's
 * nanosecond stamp for throttling and converts it to wall-clock milliseconds for the callback,
 * using the wall and elapsed times captured in the constructor. Proximity values go straight to
 * the callback; rotation-vector events only refresh the stored rotation matrix and its inverse.
 */
package eu.aldedor.mobility.android.services.handler;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;

import eu.aldedor.mobility.android.MobilityConfigurations;
import eu.aldedor.mobility.android.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SensorProcessor implements SensorEventListener {

    public SensorCallback listener;
    public float[] accelerometerValues = null;
    public float[] gyroscopeValues = null;
    /**
     * 16 entries so getRotationMatrixFromVector fills a 4x4 matrix that Matrix.invertM can invert.
     */
    public float[] rotationMatrix = new float[16];
    public float[] inverseRotation = null;


    public MobilityConfigurations.SENSOR_CONFIGURATION samplingConfiguration;

    public SensorSample lastAccelerometer = null;
    public SensorSample lastGyroscope = null;
    public SensorSample lastMagnetometer = null;

    /**
     * Taken together in the constructor, these two form the reference pair SensorSample uses to
     * map elapsed time to wall time.
     */
    public long startWallTime = 0;
    public long startElapsedTime;


    public enum SensorKind {
        ACCELEROMETER,
        GYROSCOPE,
        MAGNETOMETER,
    }

    public interface SensorCallback {

        void onAccelerometerReading(float x, float y, float z, long ts);
        void onGyroscopeReading(float x, float y, float z, long ts);
        void onMagnetometerReading(float x, float y, float z, long ts);
        /**
         * Receives values[0] of proximity events, with no throttling.
         */
        void onSingleValueSensorChanged(float value);
    }

    public SensorProcessor(MobilityConfigurations.SENSOR_CONFIGURATION samplingConfiguration, SensorCallback listener) {
        this.listener = listener;
        this.samplingConfiguration = samplingConfiguration;
        handler = new Handler();
        intervals = new ArrayList<>();
        samples = new ArrayList<>();
        sensorGraph = new ArrayList<>();
        gravityGraph = new ArrayList<>();
        SystemClock.elapsedRealtimeNanos();
        startWallTime = System.currentTimeMillis();
        startElapsedTime = SystemClock.elapsedRealtime();
    }

    public static long getStartElapsedTime(SensorProcessor processor) {
        return processor.startElapsedTime;
    }

    public static long getStartWallTime(SensorProcessor processor) {
        return processor.startWallTime;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor types not listed here are ignored.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            onGyroscope(event);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            onAccelerometer(event);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            onMagnetometer(event);
        } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            onGravity(event);
        } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            onRotationVector(event);
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            listener.onSingleValueSensorChanged(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public float filteredX;
    public float filteredY;
    public float filteredZ;

    public final void onGyroscope(SensorEvent event) {
        float[] values = event.values;
        // Low-pass filter of the gyroscope values
        float alpha = 0.96f;
        // The two weights sum to 1, so the filtered value moves 4% toward each reading: previous
        // 1.0 and reading 2.0 give 0.96 + 0.08 = 1.04.
        filteredX = values[0] * 0.04f + (filteredX * alpha);
        filteredY = values[1] * 0.04f + (filteredY * alpha);
        filteredZ = values[2] * 0.04f + (filteredZ * alpha);

        // A new array per event, so a reference held elsewhere keeps the older reading; the fourth
        // slot is fixed at 0.
        gyroscopeValues = new float[4];
        gyroscopeValues[0] = values[0];
        gyroscopeValues[1] = values[1];
        gyroscopeValues[2] = values[2];
        gyroscopeValues[3] = 0;

        SensorSample sensorSample = new SensorSample(event);

        dispatchSample(SensorKind.GYROSCOPE, sensorSample);
    }

    public final void onMagnetometer(SensorEvent event) {
        float[] values = event.values;
        SensorSample sensorSample = new SensorSample(event);
        dispatchSample(SensorKind.MAGNETOMETER, sensorSample);
    }


    public final void onAccelerometer(SensorEvent event) {
        float[] values = event.values;

        accelerometerValues = new float[4];
        accelerometerValues[0] = values[0];
        accelerometerValues[1] = values[1];
        accelerometerValues[2] = values[2];
        accelerometerValues[3] = 0;

        SensorSample sensorSample = new SensorSample(event);
        dispatchSample(SensorKind.ACCELEROMETER, sensorSample);
    }



    public final void onGravity(SensorEvent event) {
        float[] values = event.values;
    }

    public final void onRotationVector(SensorEvent event) {
        // Fresh arrays on each event, so earlier references to the matrices are not changed in
        // place.
        rotationMatrix = new float[16];
        inverseRotation = new float[16];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        Matrix.invertM(inverseRotation, 0, rotationMatrix, 0);
    }

    public void release() {
        if(handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        long durationAvg = averageInterval(intervals);
        Logger.log("ForceAlert", "frequency duration average:" + durationAvg + ", frequency calculated duration average:" + averageInterval(intervals));
    }

    public class SensorSample {
        public float[] values;
        public long elapsedTimestamp;
        public long timestamp;

        public SensorSample(SensorEvent event) {
            // Holds the same array object as the event, not a copy.
            this.values = event.values;
            this.elapsedTimestamp = event.timestamp;
            // The event stamp is treated as elapsed-realtime nanoseconds. Example: 5,000,000,000
            // ns is 5,000 ms; with a start elapsed time of 4,000 ms the wall timestamp is the
            // start wall time plus 1,000.
            long elapsed = TimeUnit.NANOSECONDS.toMillis(elapsedTimestamp);
            setTimestamp(elapsed);
        }

        // Converts the elapsed-time timestamp into wall-clock time
        public final void setTimestamp(long elapsed) {
            long tmp = elapsed - getStartElapsedTime(SensorProcessor.this);
            timestamp = getStartWallTime(SensorProcessor.this) + tmp;
        }
    }

    public final void dispatchSample(SensorKind kind, SensorSample sensorSample) {
        // Each kind keeps the last sample it forwarded; a new one is forwarded only when the raw
        // nanosecond difference reaches the configured period. Example: period 20,000,000 and last
        // at 1,000,000,000: an event at 1,015,000,000 is dropped, one at 1,020,000,000 is
        // forwarded and becomes the new reference.
        switch (kind) {
            case ACCELEROMETER:
                if(lastAccelerometer == null || (sensorSample.elapsedTimestamp - lastAccelerometer.elapsedTimestamp) >= samplingConfiguration.getAccelerometerSamplingPeriod()) {
                    lastAccelerometer = sensorSample;
                    listener.onAccelerometerReading(lastAccelerometer.values[0], lastAccelerometer.values[1], lastAccelerometer.values[2], lastAccelerometer.timestamp);
                }
                break;
            case MAGNETOMETER:
                if(lastMagnetometer == null || sensorSample.elapsedTimestamp - lastMagnetometer.elapsedTimestamp >= samplingConfiguration.getMagnetometerSamplingPeriod()) {
                    lastMagnetometer = sensorSample;
                    listener.onMagnetometerReading(lastMagnetometer.values[0], lastMagnetometer.values[1], lastMagnetometer.values[2], lastMagnetometer.timestamp);
                }
                break;
            case GYROSCOPE:
                if(lastGyroscope == null || (sensorSample.elapsedTimestamp - lastGyroscope.elapsedTimestamp) >= samplingConfiguration.getGyroscopeSamplingPeriod()) {
                    lastGyroscope = sensorSample;
                    listener.onGyroscopeReading(lastGyroscope.values[0], lastGyroscope.values[1], lastGyroscope.values[2], lastGyroscope.timestamp);
                }
                break;
        }
    }

    public Handler handler;
    public ArrayList<Long> intervals = null;
    public ArrayList<Long> samples = null;
    private ArrayList<Double> gravityGraph = new ArrayList<>();
    private ArrayList<Double> sensorGraph = new ArrayList<>();


    public final long averageInterval(ArrayList<Long> intervals) {
        // Returns 0 when samples is empty; otherwise sums the given list and divides by the size
        // of samples, truncating to a whole long.
        if (samples.size() == 0) {
            return 0;
        }
        Long sum = 0L;
        for (Long interval : intervals) {
            sum += interval;
        }
        long intervalAvg = sum / samples.size();
        return intervalAvg;
    }


}
