/*
 * Watchdog receiver that restarts heartbeat collection when the newest stored heartbeat is at
 * least 1.25 upload intervals old; with no heartbeats stored it does nothing.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.database.entities.Heartbeat_;
import eu.aldedor.mobility.android.util.Logger;

public class HeartbeatCheckBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = HeartbeatCheckBroadcastReceiver.class.getSimpleName();

    private void checkHeartbeatAge(final Context context) {
        Logger.log(TAG, "Checking last heartbeat age");
        Heartbeat heartbeat = MobilityDatabase.getStore(context)
                .boxFor(Heartbeat.class)
                .query()
                .order(Heartbeat_.timestamp, 1)
                .build()
                .findFirst();
        final AppPreferences appPreferences = new AppPreferences(context);
        if (heartbeat != null) {
            double multiplier = 1.25;
            // E.g. a 60 s interval gives 60 * 1000 * 1.25 = 75000 ms, so a heartbeat that is only
            // slightly late does not trigger a restart.
            double waitTime = (appPreferences.getCurrentHeartbeatUploadIntervalInSeconds() * 1000) * multiplier;
            if (System.currentTimeMillis() - heartbeat.getTimestamp() >= waitTime) {
                Logger.log(TAG, "Rescheduling Heartbeat");
                // The restart uses the heartbeat type saved in preferences.
                MobilityApi.startHeartbeat(context, appPreferences.getCurrentHeartbeatType());
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        checkHeartbeatAge(context);
    }
}
