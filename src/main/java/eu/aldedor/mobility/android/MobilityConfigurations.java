/*
 * Two preset enums of tracking settings: GPS_FREQUENCY gives one value per level, and
 * SENSOR_CONFIGURATION gives a sampling period shared by the accelerometer, gyroscope and
 * magnetometer, plus a subscription delay.
 */
package eu.aldedor.mobility.android;

public class MobilityConfigurations {
    public enum GPS_FREQUENCY {
        /**
         * The value halves from each level to the next: LOW 4000, MEDIUM 2000, HIGH 1000.
         */
        LOW(4000),
        MEDIUM(2000),
        HIGH(1000);
    
        public int frequency;

        GPS_FREQUENCY(int frequency) {
            this.frequency = frequency;
        }

        public int getFrequency() {
            return this.frequency;
        }
    }

    public enum SENSOR_CONFIGURATION {
        OFF(0, -1),
        SMALL(125000000, 1),
        MEDIUM(76923076, 1),
        HIGH(55555555, 1),
        ULTRA_HIGH(9090909, 0),
        FASTEST(0, 0);
    
        public int accelerometerSamplingPeriod;
        public int gyroscopeSamplingPeriod;
        public int magnetometerSamplingPeriod;
        public int subscriptionDelay;

        /**
         * The single samplingPeriod is copied into all three sensor fields, so every preset gives
         * the three sensors the same period; MEDIUM, for example, sets each to 76923076.
         */
        SENSOR_CONFIGURATION(int samplingPeriod, int subscriptionDelay) {
            this.accelerometerSamplingPeriod = samplingPeriod;
            this.gyroscopeSamplingPeriod = samplingPeriod;
            this.magnetometerSamplingPeriod = samplingPeriod;
            this.subscriptionDelay = subscriptionDelay;
        }

        public int getAccelerometerSamplingPeriod() {
            return this.accelerometerSamplingPeriod;
        }

        public int getGyroscopeSamplingPeriod() {
            return this.gyroscopeSamplingPeriod;
        }

        public int getMagnetometerSamplingPeriod() {
            return this.magnetometerSamplingPeriod;
        }

        public int getSubscriptionDelay() {
            return this.subscriptionDelay;
        }
    }
}
