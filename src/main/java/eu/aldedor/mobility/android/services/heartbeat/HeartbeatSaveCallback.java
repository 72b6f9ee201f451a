/*
 * Saves each delivered heartbeat to the database store through the owning timer's context, then
 * defers the heartbeat check and shows a notification with the new id when heartbeat notifications
 * are on.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.util.DeviceSettingsUtils;
import eu.aldedor.mobility.android.util.Logger;

public class HeartbeatSaveCallback implements HeartbeatHandler.HeartbeatCallback {

    public final HeartbeatTimer timer;

    public HeartbeatSaveCallback(HeartbeatTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onHeartbeatReady(Heartbeat heartbeat) {
        long id = MobilityDatabase.getStore(timer.context).boxFor(Heartbeat.class).put(heartbeat);
        // Because the check work is re-enqueued with REPLACE, heartbeats saved more often than its
        // delay keep the pending check from running.
        timer.handler.scheduleHeartbeatCheckWork(timer.context);
        Logger.log(HeartbeatHandler.getLogTag(), "Created heartbeat with id" + id);
        if(timer.preferences.areHeartbeatNotificationsEnabled()) {
            DeviceSettingsUtils.showNotification(timer.context, "Heartbeat created", "Heartbeat was created and saved with id " + id, null);
        }
    }
}
