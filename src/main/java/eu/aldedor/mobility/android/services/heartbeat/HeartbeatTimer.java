/*
 * Counts down one upload interval and collects a heartbeat on each collect-interval tick; when the
 * countdown ends it uploads the stored heartbeats and starts a new cycle through
 * startTimerHeartbeat with the stored type.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import android.content.Context;
import android.os.CountDownTimer;

import eu.aldedor.mobility.android.AppPreferences;

public class HeartbeatTimer extends CountDownTimer {

    public final HeartbeatHandler handler;
    public final Context context;

    public final AppPreferences preferences;

    public HeartbeatTimer(HeartbeatHandler handler, long millisInFuture, long countDownInterval, Context context, AppPreferences preferences) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
        this.context = context;
        this.preferences = preferences;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // Each tick gets a new callback; delivery may happen later or, with GPS off, not at all.
        handler.collectHeartbeat(context, new HeartbeatSaveCallback(this));
    }

    @Override
    public void onFinish() {
        handler.uploadStoredHeartbeats(context);
        // Re-applying the stored type means intervals changed through setHeartbeatIntervals take
        // effect from the next cycle.
        handler.startTimerHeartbeat(context, preferences.getCurrentHeartbeatType());
    }
}
