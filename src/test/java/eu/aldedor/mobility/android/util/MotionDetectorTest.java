/*
 * Sends synthetic sensor events to MotionDetector and records each listener callback as a string
 * in calls. The pulse tests call the 50 Hz accelerometer step directly and check how acceleration,
 * braking and cornering are rated. The rotation test goes through onSensorChanged and the main
 * looper. The static filter constants are reset before each test because every detector shares
 * them.
 */
package eu.aldedor.mobility.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MotionDetectorTest {
    private static final float G = SensorManager.GRAVITY_EARTH;

    private final List<String> calls = new ArrayList<>();
    private final MotionDetector detector = new MotionDetector(new MotionDetector.MotionListener() {
        @Override
        public void onStateChange(String state) {
            calls.add(state);
        }

        @Override
        public void onActivityEvent(String activity, int severity, double force) {
            // Every reported activity must carry a force whose absolute value is above 0.15.
            assertTrue(Math.abs(force) > 0.15);
            calls.add(activity + " " + severity);
        }
    });

    @Before
    public void resetSharedFilters() {
        // static, so shared with the detectors of earlier tests
        MotionDetector.filterAlpha = 0.005f;
        MotionDetector.gravityFilterAlpha = 0.2f;
    }

    private static SensorEvent event(int type, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(new float[]{x, y, z}).build();
    }

    /**
     * Phone lying flat (gravity on z) for 30 s, then a pulse of peak g on axis (0 = x, lateral;
     * 1 = y, longitudinal): 10 samples up, 40 held, 10 down. Samples go to the detector's 50 Hz
     * accelerometer step (onSensorChanged keeps one per 20 ms of wall time and hands it on).
     */
    private List<String> pulse(int axis, float peak) {
        // 1500 samples at 50 Hz equal 30 s of lying flat, which gives the filters time to settle
        // on gravity along z.
        for (int i = 0; i < 1500; i++) {
            detector.onAccelerometer(event(Sensor.TYPE_ACCELEROMETER, 0, 0, G));
        }
        for (int i = 0; i <= 60; i++) {
            // The pulse ramps up over i 0 to 9, holds from 10 to 49 and ramps down from 50 to 60,
            // where it reaches 0; for example, with a peak of 0.30, i = 5 gives 0.15 g and i = 55
            // gives 0.15 g.
            float g = i < 10 ? peak * i / 10 : i < 50 ? peak : peak * (60 - i) / 10;
            float[] v = {0, 0, G};
            // The value is in multiples of g, so multiplying by G turns it into m/s² on the chosen
            // axis while z keeps gravity.
            v[axis] = g * G;
            detector.onAccelerometer(event(Sensor.TYPE_ACCELEROMETER, v[0], v[1], v[2]));
        }
        return calls;
    }

    @Test
    public void strongAccelerationIsLevelTwo() {
        // A longitudinal pulse of 0.30 g is rated 2, while 0.20 g below is rated 1, so the level-2
        // threshold lies between them.
        assertEquals(List.of("ACCELERATING 2"), pulse(1, 0.30f));
    }

    @Test
    public void milderAccelerationIsLevelOne() {
        assertEquals(List.of("ACCELERATING 1"), pulse(1, 0.20f));
    }

    @Test
    public void milderBrakingIsLevelOne() {
        // A negative longitudinal pulse counts as braking, and a lateral one on x counts as
        // cornering.
        assertEquals(List.of("BRAKING 1"), pulse(1, -0.19f));
    }

    @Test
    public void milderCorneringIsLevelOne() {
        assertEquals(List.of("CORNERING 1"), pulse(0, 0.19f));
    }

    @Test
    public void rotationStartsAndEndsMonitoring() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            detector.onSensorChanged(event(Sensor.TYPE_GYROSCOPE, 1f, 0, 0));
            // Sleeping 21 ms, just over the 20 ms step, makes sure onSensorChanged keeps every one
            // of the 25 gyroscope samples.
            Thread.sleep(21);
        }
        assertEquals(List.of("START"), calls);
        // END arrives only after simulated time moves on the main looper; 3.5 s is enough for it
        // to fire here.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("START", "END"), calls);
    }
}
