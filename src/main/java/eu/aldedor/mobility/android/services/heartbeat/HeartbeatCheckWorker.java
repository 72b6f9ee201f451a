/*
 * WorkManager version of the heartbeat watchdog: it restarts heartbeat collection through
 * MobilityApi when the newest stored heartbeat is at least 1.25 upload intervals old.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.database.entities.Heartbeat_;
import eu.aldedor.mobility.android.util.Logger;

public class HeartbeatCheckWorker extends Worker {

    private static final String TAG = HeartbeatCheckWorker.class.getSimpleName();

    public HeartbeatCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {

        // The result is success whether or not a restart was triggered or a heartbeat was found,
        // so this job never asks WorkManager for a retry.
        checkHeartbeatAge();

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }

    private void checkHeartbeatAge() {
        Logger.log(TAG, "Checking last heartbeat age");
        Heartbeat heartbeat = MobilityDatabase.getStore(getApplicationContext())
                .boxFor(Heartbeat.class)
                .query()
                .order(Heartbeat_.timestamp, 1)
                .build()
                .findFirst();
        final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        if (heartbeat != null) {
            double multiplier = 1.25;
            // E.g. a 120 s interval waits 120 * 1000 * 1.25 = 150000 ms before treating heartbeats
            // as stalled.
            double waitTime = (appPreferences.getCurrentHeartbeatUploadIntervalInSeconds() * 1000) * multiplier;
            if (System.currentTimeMillis() - heartbeat.getTimestamp() >= waitTime) {
                Logger.log(TAG, "Rescheduling Heartbeat");
                MobilityApi.startHeartbeat(getApplicationContext(), appPreferences.getCurrentHeartbeatType());
            }
        }
    }
}
