/*
 * Detects harsh accelerating, braking and cornering from accelerometer samples and start and end
 * of strong rotation from gyroscope samples, reporting both to a MotionListener. onSensorChanged
 * throttles each sensor and routes samples to onAccelerometer or onGyroscope, which share the
 * public fields as state. A slow filter fixes the orientation angles, a faster one tracks
 * acceleration, and projecting the fast one through those angles gives longitudinal and lateral
 * values in g whose peaks become events. Four Handlers time the cooldown, orientation lock, settle
 * and END steps.
 */
package eu.aldedor.mobility.android.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class MotionDetector implements SensorEventListener {
    /**
     * Static, so shared by every instance; onGyroscope switches it between 0.005 and 0.015. At
     * 0.005 the slow estimate needs about 200 samples, over 4 s at the throttle rate, to cover
     * roughly 63% of a step change.
     */
    public static float filterAlpha = 0.005f;
    public float rawAccelX;
    public float rawAccelY;
    public float rawAccelZ;
    public MotionListener listener;
    /**
     * Weight of each new sample in the faster estimate; static, and rewritten to 0.25 or 0.2 on
     * every tracked sample depending on roll.
     */
    public static float gravityFilterAlpha = 0.2f;
    public float gravityX;
    public float gravityY;
    public float gravityZ;
    public float smoothedAccelX;
    public float smoothedAccelY;
    public float smoothedAccelZ;
    public long lastAccelNanos = 0;
    public long lastGyroNanos = 0;
    public Handler unlockHandler;
    public Handler lockHandler;
    public boolean unlockPending = false;
    public boolean unlocked;
    public boolean endPending = false;
    public boolean tilted = false;
    public Handler stopHandler;
    /**
     * False during the 3000 ms after any reported event; every notifyListener call is guarded by
     * it.
     */
    public boolean ready = true;
    /**
     * While false the orientation angles follow the slow estimate; once lockRunnable sets it they
     * stay fixed and drift from them is counted instead.
     */
    public boolean stable = false;
    public Handler cooldownHandler;
    public boolean accelerating = false;
    public boolean braking = false;
    public float longAccel = 0f;
    public float prevLongAccel = 0f;
    public float peakAccel = 0f;
    public float minAccel = 0f;
    public float accelThreshold = .15f;
    public float angleThreshold = .08f;
    public float pitchAngle;
    public float rollAngle;
    public float tiltAngle;
    public float cosRoll;
    public float cosTilt;
    public float cosPitch;
    public float lateralAccel = 0;
    public float absLateral = 0f;
    public float prevAbsLateral = 0;
    public float prevLateral = 0f;
    public float peakLateral = 0f;
    public int accelCount = 0;
    public int lateralCount = 0;
    public int angleCount = 0;
    public int stillCount = 0;
    public float tiltX;
    public float tiltY;
    public float tiltZ;
    public long lastTiltTime;
    public float tiltThreshold = .5f;
    public float fineTiltThreshold = .2f;

    public Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            lockHandler.removeCallbacksAndMessages(null);
            unlocked = false;
            stable = true;
            logEvent("lock");
        }};

    // Re-captures the device orientation from the gravity estimate once rotation has settled
    public Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            unlockHandler.removeCallbacksAndMessages(null);
            unlockPending = false;
            // Unlike resetState, this leaves stable and angleCount as they are and schedules no
            // lock.
            smoothedAccelX = gravityX;
            smoothedAccelY = gravityY;
            smoothedAccelZ = gravityZ;

            pitchAngle = (float)Math.atan2(smoothedAccelX, smoothedAccelZ);
            rollAngle = (float)Math.atan2(smoothedAccelY, smoothedAccelZ);
            tiltAngle = (float)Math.atan2(smoothedAccelZ, smoothedAccelY);
            tilted = false;
        }};

    public Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            stopHandler.removeCallbacksAndMessages(null);
            endPending = false;
            // Runs 3500 ms after the last strong rotation sample, because startMonitoring re-posts
            // it each time; listener is called here without a null check.
            listener.onStateChange("END");
        }};

    public Runnable cooldownRunnable = new Runnable() {
        @Override
        public void run() {
            cooldownHandler.removeCallbacksAndMessages(null);
            ready = true;
        }};

    /**
     * Each no-argument Handler binds to the calling thread's Looper, so the constructor needs a
     * Looper thread and all four Runnables run there.
     */
    public MotionDetector(MotionListener l) {
        listener = l;
        cooldownHandler = new Handler();
        lockHandler = new Handler();
        unlockHandler = new Handler();
        stopHandler = new Handler();
    }

    /**
     * stillCount returns to 0, so every reset needs the same number of sign changes of longAccel
     * while a flag is set before the flags clear.
     */
    public final void resetBrakingFlags() {
        accelerating = false;
        braking = false;
        stillCount = 0;
    }

    /**
     * Removes any pending lock first, so only the latest delay counts.
     */
    public final void scheduleLock(int delay) {
        lockHandler.removeCallbacksAndMessages(null);
        lockHandler.postDelayed(lockRunnable, delay);
    }

    public final void onAccelerometer(SensorEvent event)
    {
        // Dividing by standard gravity puts every acceleration in g, so a device at rest reads
        // about 1 in total.
        rawAccelX = event.values[0] / SensorManager.GRAVITY_EARTH;
        rawAccelY = event.values[1] / SensorManager.GRAVITY_EARTH;
        rawAccelZ = event.values[2] / SensorManager.GRAVITY_EARTH;

        gravityX = rawAccelX * gravityFilterAlpha + gravityX * (1 - gravityFilterAlpha);
        gravityY = rawAccelY * gravityFilterAlpha + gravityY * (1 - gravityFilterAlpha);
        gravityZ = rawAccelZ * gravityFilterAlpha + gravityZ * (1 - gravityFilterAlpha);

        // While tilted is set only the fast estimate is updated; no angles, counters or events
        // change.
        if (!tilted) {
            smoothedAccelY = rawAccelY * filterAlpha + smoothedAccelY * (1 - filterAlpha);
            smoothedAccelZ = rawAccelZ * filterAlpha + smoothedAccelZ * (1 - filterAlpha);
            smoothedAccelX = rawAccelX * filterAlpha + smoothedAccelX * (1 - filterAlpha);

            if (!stable) {
                pitchAngle = (float)Math.atan2(smoothedAccelX, smoothedAccelZ);
                rollAngle = (float)Math.atan2(smoothedAccelY, smoothedAccelZ);
                tiltAngle = (float)Math.atan2(smoothedAccelZ, smoothedAccelY);
            }
            else {

                // Orientation drifting away from the locked angles for too long forces a re-calibration
                if ((Math.atan2(smoothedAccelY, smoothedAccelZ) - rollAngle > angleThreshold) ||
                    (Math.atan2(smoothedAccelY, smoothedAccelZ) - rollAngle < -angleThreshold)) {
                    angleCount++;
                }
                else if ((Math.atan2(smoothedAccelZ, smoothedAccelY) - tiltAngle > angleThreshold) ||
                         (Math.atan2(smoothedAccelZ, smoothedAccelY) - tiltAngle < -angleThreshold)) {
                    angleCount++;
                }
                else {
                    angleCount = 0;
                }

                // More than 200 drifted samples in a row, over 4 s at the throttle, recalibrates
                // and re-locks 5000 ms later.
                if (angleCount > 200) {
                    resetState(5000);
                }
            }

            cosRoll = (float)Math.cos(rollAngle);
            cosTilt = (float)Math.cos(((float) (Math.PI / 2) - Math.abs(rollAngle)));

            // cosTilt equals sin|roll|, so both branches compute cos(roll)*gY - sin(roll)*gZ,
            // which is near 0 when the fast estimate matches the calibrated direction. Example:
            // roll 0.5 rad with gY 0.479 and gZ 0.878 gives 0.420 - 0.421, about 0.
            if (rollAngle > 0) {
                longAccel = cosRoll * gravityY - cosTilt * gravityZ;
            }
            else {
                longAccel = cosRoll * gravityY + cosTilt * gravityZ;
            }

            if ((longAccel > 0 && prevLongAccel < 0) ||
                (longAccel < 0 && prevLongAccel > 0)) {
                // A sign change of longAccel restarts the same-sign run counter.
                accelCount = 0;

                if (accelerating || braking) {
                    stillCount++;

                    // Example: + to - makes stillCount 1, the next - to + makes it 2 and clears
                    // both flags.
                    if (stillCount > 1) {
                        resetBrakingFlags();
                    }
                }
            }

            // accelCount rises by one per consecutive positive pair and falls by one per negative
            // pair, so its sign gives the direction and its size the run length.
            if (longAccel > 0 && prevLongAccel > 0) {
                accelCount++;
            }
            else if (longAccel < 0 && prevLongAccel < 0) {
                accelCount--;
            }

            // An event is reported when the longitudinal acceleration starts to fall back from its peak
            if (longAccel > 0 && longAccel < prevLongAccel) {
                // The peak is prevLongAccel. It needs more than 40 positive samples in a row (over
                // 0.8 s) and no cooldown; above 0.18 g it is level 2, above accelThreshold (0.15
                // g) level 1, so 0.20 gives 2, 0.16 gives 1 and 0.12 nothing.
                if (accelCount > 40 && ready) {
                    if (prevLongAccel > 0.18f) {
                        // If accelerating is already set, by an earlier negative peak or a strong
                        // lateral value, this peak is swallowed: flags clear and E1 is logged
                        // instead of notifying.
                        if (!accelerating) {
                            notifyListener("ACCELERATING", 2, prevLongAccel);
                            logEvent("A2");
                            startCooldown();
                        }
                        else {
                            resetBrakingFlags();
                            logEvent("E1");
                        }
                    }
                    else if (prevLongAccel > accelThreshold) {
                        if (!accelerating) {
                            notifyListener("ACCELERATING", 1, prevLongAccel);
                            logEvent("A1");
                            startCooldown();
                        }
                        else {
                            resetBrakingFlags();
                            logEvent("E1");
                        }
                    }
                }
                // Any positive peak above accelThreshold sets braking, even during cooldown or a
                // short run, so the next qualifying negative peak is swallowed as E1 rather than
                // reported.
                if (prevLongAccel > accelThreshold) {
                    braking = true;
                }
                if (prevLongAccel > peakAccel) {
                    peakAccel = prevLongAccel;
                }
            }
            else if (longAccel <= 0 && longAccel > prevLongAccel) {
                // Braking needs a shorter run: more than 25 negative samples (over 0.5 s), with
                // the 0.18 g and 0.15 g levels mirrored below zero.
                if (accelCount < -25 && ready) {
                    if (prevLongAccel < -0.18f) {
                        if (!braking) {
                            notifyListener("BRAKING", 2, prevLongAccel);
                            logEvent("B2");
                            startCooldown();
                        }
                        else {
                            resetBrakingFlags();
                            logEvent("E1");
                        }
                    }
                    else if (prevLongAccel < -accelThreshold) {
                        if (!braking) {
                            notifyListener("BRAKING", 1, prevLongAccel);
                            logEvent("B1");
                            startCooldown();
                        }
                        else {
                            resetBrakingFlags();
                            logEvent("E1");
                        }
                    }
                }
                if (prevLongAccel < -accelThreshold) {
                    accelerating = true;
                }
                if (prevLongAccel < minAccel) {
                    minAccel = prevLongAccel;
                }
            }

            // Updated only after both peak checks, because they compare against the previous
            // sample.
            prevLongAccel = longAccel;

            // Roll between 1.2 and 1.8 rad of either sign (about 69 to 103 degrees) means the
            // device stands near edge-on, where the pitch projection is replaced and the fast
            // filter speeds up to 0.25.
            if ((rollAngle > 1.2 && rollAngle < 1.8) ||
                (rollAngle < -1.2 && rollAngle > -1.8)) {
                gravityFilterAlpha = 0.25f;

                if (!stable) {
                    tiltAngle = (float)Math.atan2(smoothedAccelX, smoothedAccelY);
                }

                // With cosRoll forced to 0 both branches reduce to cos(tiltAngle)*gX.
                cosRoll = 0f;
                cosPitch = (float)Math.cos(tiltAngle);

                if (tiltAngle > 0) {
                    lateralAccel = cosPitch * gravityX - cosRoll * gravityY;
                }
                else {
                    lateralAccel = cosPitch * gravityX + cosRoll * gravityY;
                }
            }
            else {
                gravityFilterAlpha = 0.2f;

                // As for longAccel, both branches equal cos(pitch)*gX - sin(pitch)*gZ, which
                // cancels the calibrated gravity in the X-Z plane.
                cosTilt = (float)Math.cos(((Math.PI / 2.0) - Math.abs(pitchAngle)));
                cosPitch = (float)Math.cos(pitchAngle);

                if (pitchAngle > 0) {
                    lateralAccel = cosPitch * gravityX - cosTilt * gravityZ;
                }
                else {
                    lateralAccel = cosPitch * gravityX + cosTilt * gravityZ;
                }
            }

            absLateral = Math.abs(lateralAccel);

            if ((lateralAccel > 0 && prevLateral < 0) ||
                (lateralAccel < 0 && prevLateral > 0)) {
                lateralCount = 0;
            }

            // Same run rule as accelCount; cornering uses its absolute value, so either turn
            // direction counts.
            if (lateralAccel > 0 && prevLateral > 0) {
                lateralCount++;
            }
            else if (lateralAccel < 0 && prevLateral < 0) {
                lateralCount--;
            }

            // Cornering fires on the sample after the peak of the absolute lateral value once more
            // than 19 same-sign samples have run, with the same 0.18 g and 0.15 g levels.
            if (ready && absLateral < prevAbsLateral) {
                if (Math.abs(lateralCount) > 19) {
                    if (prevAbsLateral > 0.18f) {
                        notifyListener("CORNERING", 2, prevAbsLateral);
                        logEvent("C2");
                        startCooldown();
                    }
                    else if (prevAbsLateral > accelThreshold) {
                        notifyListener("CORNERING", 1, prevAbsLateral);
                        logEvent("C1");
                        startCooldown();
                    }
                }
            }

            prevAbsLateral = absLateral;
            prevLateral = lateralAccel;

            // A strong lateral value sets accelerating, which swallows the next qualifying
            // positive longitudinal peak.
            if (absLateral > accelThreshold) {
                accelerating = true;
            }
            if (absLateral > peakLateral) {
                peakLateral = absLateral;
            }
        }
    }

    public final void notifyListener(String eventType, int level, double magnitude) {
        if (listener != null) {listener.onActivityEvent(eventType, level, magnitude);}
    }

    /**
     * Blocks further events for 3000 ms; removing earlier callbacks leaves a single pending
     * re-enable.
     */
    public final void startCooldown() {
        cooldownHandler.removeCallbacksAndMessages(null);
        ready = false;
        cooldownHandler.postDelayed(cooldownRunnable, 3000);
    }

    public final void logEvent(String s) {}

    /**
     * Snaps the slow estimate to the fast one, recomputes the angles and clears stable so they
     * track again; stable returns only when the lock runs after delay ms.
     */
    public final void resetState(int delay) {
        angleCount = 0;
        smoothedAccelX = gravityX;
        smoothedAccelY = gravityY;
        smoothedAccelZ = gravityZ;
        pitchAngle = (float)Math.atan2(smoothedAccelX, smoothedAccelZ);
        rollAngle = (float)Math.atan2(smoothedAccelY, smoothedAccelZ);
        tiltAngle = (float)Math.atan2(smoothedAccelZ, smoothedAccelY);
        stable = false;
        logEvent("unlock");
        scheduleLock(delay);
    }

    public final void onGyroscope(SensorEvent event)
    {
        // Rotation rates are smoothed with weight 0.04 per sample; only the X and Y axes are
        // compared with the thresholds.
        tiltX = (tiltX * (1f - 0.04f)) + (event.values[0] * 0.04f);
        tiltY = (tiltY * (1f - 0.04f)) + (event.values[1] * 0.04f);
        tiltZ = (tiltZ * (1f - 0.04f)) + (event.values[2] * 0.04f);

        System.currentTimeMillis();
        lastTiltTime = System.currentTimeMillis();

        // Strong rotation suspends orientation tracking until the device settles again
        if ((tiltX > tiltThreshold) || (tiltX < -tiltThreshold)
         || (tiltY > tiltThreshold) || (tiltY < -tiltThreshold)) {
            // The settle pass is scheduled only when none is pending, so it runs 3500 ms after the
            // first strong sample, not the last; continued rotation then sets tilted again.
            tilted = true;
            if (!unlockPending) {
                logEvent("R1");
                scheduleUnlock();
            }
        }
        else if ((tiltX > fineTiltThreshold) || (tiltX < -fineTiltThreshold)
              || (tiltY > fineTiltThreshold) || (tiltY < -fineTiltThreshold)) {
            // Moderate rotation, between 0.2 and 0.5 on X or Y, triples the shared slow filter
            // weight.
            filterAlpha = 0.015f;
        }
        else {
            filterAlpha = 0.005f;
        }
        if (tilted && !unlockPending) {
            scheduleUnlock();
        }
        if ((tiltX > tiltThreshold) || (tiltX < -tiltThreshold)
         || (tiltY > tiltThreshold) || (tiltY < -tiltThreshold)) {
            startMonitoring();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            long t = System.nanoTime();

            // 20000000 ns is 20 ms; samples closer than that to the last accepted one of the same
            // sensor are dropped, so every sample-count threshold assumes under 50 Hz.
            if (t - lastGyroNanos > 20000000) {
                lastGyroNanos = t;
                onGyroscope(event);
            }
        }
        else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long t = System.nanoTime();

            if (t - lastAccelNanos > 20000000) {
                lastAccelNanos = t;
                onAccelerometer(event);
            }
        }
    }

    /**
     * START is sent only when no END is pending, and each call pushes END back to 3500 ms after
     * it.
     */
    public final void startMonitoring() {
        if (!endPending) {
            listener.onStateChange("START");
        }
        stopHandler.removeCallbacksAndMessages(null);
        endPending = true;
        stopHandler.postDelayed(endRunnable, 3500);
    }

    public final void scheduleUnlock() {
        unlockHandler.removeCallbacksAndMessages(null);
        unlockPending = true;
        unlockHandler.postDelayed(settleRunnable, 3500);
    }

    /**
     * Removes a pending END without clearing endPending, so a later startMonitoring re-arms END
     * but sends no START.
     */
    public void cancelStop() {
        if (stopHandler != null) {
            stopHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Events carry the type, level 1 or 2 and the peak in g (negative for braking); states are
     * START and END.
     */
    public interface MotionListener {
        void onStateChange(String state);
        void onActivityEvent(String activity, int severity, double force);
    }
}
