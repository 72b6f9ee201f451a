/*
 * Periodic job that records one heartbeat per run and starts an upload when stored heartbeats are
 * due. doWork asks the handler to collect a heartbeat. The callback saves it, pushes back the
 * watchdog check, optionally shows a notification, and then looks for the oldest heartbeat of the
 * current driver that has no failure record. If that heartbeat is at least one upload interval
 * old, the handler's alternative upload is started. The run asks for a retry when an exception
 * escapes, or when no heartbeat has been saved by the time collectHeartbeat returns.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.FailedHeartbeat;
import eu.aldedor.mobility.android.database.entities.FailedHeartbeat_;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.database.entities.Heartbeat_;
import eu.aldedor.mobility.android.util.DeviceSettingsUtils;
import eu.aldedor.mobility.android.util.Logger;

public class HeartbeatWorker extends Worker {

    private static final String TAG = HeartbeatWorker.class.getSimpleName();
    /**
     * -1 means no heartbeat was stored during this run; put replaces it with the new ObjectBox id.
     */
    private long lastHeartbeatId = -1L;
    /**
     * Set only by the catch block.
     */
    private boolean failed = false;

    public static String getTag() {
        return TAG;
    }

    public HeartbeatWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            HeartbeatHandler.getInstance(getApplicationContext()).collectHeartbeat(getApplicationContext(), new HeartbeatHandler.HeartbeatCallback() {
                @Override
                public void onHeartbeatReady(Heartbeat heartbeat) {
                    // put returns the id assigned to the new entity, which doWork later checks
                    // against -1.
                    lastHeartbeatId = MobilityDatabase.getStore(getApplicationContext()).boxFor(Heartbeat.class).put(heartbeat);
                    // Puts the watchdog's check off, as HeartbeatSaveCallback does for the timer.
                    HeartbeatHandler.getInstance(getApplicationContext()).scheduleHeartbeatCheckWork(getApplicationContext());
                    Logger.log(getTag(), "Created heartbeat with id" + lastHeartbeatId);
                    if (appPreferences.areHeartbeatNotificationsEnabled())
                        DeviceSettingsUtils.showNotification(getApplicationContext(), "Heartbeat created","Heartbeat was created and saved with id " + lastHeartbeatId, null);

                    // Heartbeats with a failure record are left out, because
                    // FailedHeartbeatUploadWorker re-sends those, so they do not count toward this
                    // due check.
                    long[] failedIdList = MobilityDatabase.getStore(getApplicationContext())
                            .boxFor(FailedHeartbeat.class)
                            .query()
                            .build()
                            .property(FailedHeartbeat_.failedHeartbeatId)
                            .findLongs();

                    Heartbeat lastHeartbeatFromDB = MobilityDatabase.getStore(getApplicationContext())
                            .boxFor(Heartbeat.class)
                            .query()
                            .equal(Heartbeat_.user, String.valueOf(appPreferences.getDriverId()), io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                            .notIn(
                                    Heartbeat_.id,
                                    failedIdList
                            )
                            .order(Heartbeat_.timestamp)
                            .build()
                            .findFirst();

                    if (lastHeartbeatFromDB != null) {
                        if (System.currentTimeMillis() - lastHeartbeatFromDB.getTimestamp() >= new AppPreferences(getApplicationContext()).getCurrentHeartbeatUploadIntervalInSeconds() * 1000) {
                            HeartbeatHandler.getInstance(getApplicationContext()).uploadStoredHeartbeatsAlt(getApplicationContext());
                        }
                    }
                }
            });
        }catch (Exception e){
            failed = true;
            if (e.getMessage() != null)
                Logger.log(TAG, e.getMessage());
        }
        // If the callback has not run before collectHeartbeat returns, the id is still -1, so the
        // run is retried even if a heartbeat is saved later.
        if (failed || lastHeartbeatId == -1) {
            return Result.retry();
        }
        return Result.success();
    }
}
