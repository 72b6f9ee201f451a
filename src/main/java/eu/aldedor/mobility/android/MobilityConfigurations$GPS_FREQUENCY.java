package eu.aldedor.mobility.android;

public enum MobilityConfigurations$GPS_FREQUENCY {
    LOW(4000),
    MEDIUM(2000),
    HIGH(1000);
    
    /**
     * Higher level, smaller value: HIGH is a quarter of LOW.
     */
    public int frequency;

    MobilityConfigurations$GPS_FREQUENCY(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return this.frequency;
    }
}
