/*
 * Alarm-driven heartbeat producer: each broadcast asks the handler to collect a heartbeat and
 * stores it when it is ready. It starts an upload of stored heartbeats once the oldest one is at
 * least one upload interval old, and then schedules the next alarm.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.database.entities.Heartbeat_;
import eu.aldedor.mobility.android.util.Logger;

public class HeartbeatBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = HeartbeatBroadcastReceiver.class.getSimpleName();
    /**
     * Holds the ObjectBox id returned by the last put; it is written in the callback and only
     * logged.
     */
    private long lastCreatedId = -1L;

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.log(TAG, "create heartbeat intent received");
        HeartbeatHandler.getInstance(context).collectHeartbeat(context, new HeartbeatHandler.HeartbeatCallback() {
            @Override
            public void onHeartbeatReady(Heartbeat heartbeat) {
                lastCreatedId = MobilityDatabase.getStore(context).boxFor(Heartbeat.class).put(heartbeat);
                Logger.log(TAG, "Created heartbeat with id" + lastCreatedId);
                // Ascending timestamp order makes findFirst return the oldest stored heartbeat,
                // whatever its user.
                Heartbeat lastHeartbeatFromDB = MobilityDatabase.getStore(context)
                        .boxFor(Heartbeat.class)
                        .query()
                        .order(Heartbeat_.timestamp)
                        .build()
                        .findFirst();
                if (lastHeartbeatFromDB != null) {
                    // The interval is converted from seconds to milliseconds; e.g. a 300 s
                    // interval triggers an upload once the oldest heartbeat is 300000 ms old.
                    if (System.currentTimeMillis() - lastHeartbeatFromDB.getTimestamp() >= new AppPreferences(context).getCurrentHeartbeatUploadIntervalInSeconds() * 1000) {
                        HeartbeatHandler.getInstance(context).uploadStoredHeartbeats(context);
                    }
                }
            }
        });
        // Runs after collectHeartbeat returns and does not depend on the callback, so the next
        // alarm is set whether or not the callback fires.
        HeartbeatHandler.getInstance(context).scheduleNextHeartbeatAlarm(context);
    }
}
