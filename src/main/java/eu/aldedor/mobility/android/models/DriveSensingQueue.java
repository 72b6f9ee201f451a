package eu.aldedor.mobility.android.models;

import eu.aldedor.mobility.android.database.entities.DriveEvent;
import eu.aldedor.mobility.android.database.entities.SensorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide holder of the {@link DriveSensingBlock} that collects events while the SDK only
 * senses (no recording yet). When a recording starts it takes the block's events and sensor
 * events; monitoring stops afterwards, and the block stays until the next sensing starts.
 */
public class DriveSensingQueue {
    private static DriveSensingQueue sensingQueue;

    private volatile DriveSensingBlock currentSensingBlock;
    private volatile boolean isMonitoring = false;

    public static synchronized DriveSensingQueue getSensingQueue() {
        if (sensingQueue == null) {
            sensingQueue = new DriveSensingQueue();
        }
        return sensingQueue;
    }

    /**
     * Null until sensing has started once.
     */
    public DriveSensingBlock getCurrentSensingBlock() {
        return currentSensingBlock;
    }

    public boolean getIsMonitoring() {
        return isMonitoring;
    }

    /**
     * Starts a new block, seeded with the current device states keyed by MetaDataEvent type.
     */
    public synchronized void startRecordingSensingData(HashMap<String, MetaDataEvent> deviceSettings) {
        currentSensingBlock = new DriveSensingBlock(System.currentTimeMillis(), deviceSettings);
        isMonitoring = true;
    }

    public synchronized void stopRecordingSensingData() {
        isMonitoring = false;
    }

    /**
     * Hands the block's drive events over (and empties the block), null when there is no block.
     */
    public synchronized List<DriveEvent> getAllDriveEventsFromQueue() {
        return currentSensingBlock == null ? null : takeAll(currentSensingBlock.getEventList());
    }

    /**
     * Hands the block's sensor events over (and empties the block), null when there is no block.
     */
    public synchronized List<SensorEvent> getAllSensorEventsFromQueue() {
        return currentSensingBlock == null ? null : takeAll(currentSensingBlock.getSensorList());
    }

    private static <T> List<T> takeAll(List<T> list) {
        synchronized (list) {
            List<T> taken = new ArrayList<>(list);
            list.clear();
            return taken;
        }
    }
}
