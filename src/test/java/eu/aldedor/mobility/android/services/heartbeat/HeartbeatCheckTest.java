package eu.aldedor.mobility.android.services.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Heartbeat;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The watchdog alarm restarts the heartbeat (through MobilityApi, with the stored method and rate)
 * once the newest stored heartbeat is 1.25 upload intervals old.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void heartbeatRunsWithAlarms() {
        try {
            MobilityDatabase.getStore(app);
        } catch (LinkageError e) {
            Assume.assumeNoException("ObjectBox native library not available", e);
        }
        new AppPreferences(app).setCurrentHeartbeatMethod(HeartbeatHandler.HEARTBEAT_METHOD.ALARM_MANAGER)
                .setCurrentHeartbeatType(HeartbeatHandler.HEARTBEAT_TYPE.HIGH)
                .setCurrentHeartbeatUploadIntervalInSeconds(180);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void closeStore() {
        if (MobilityDatabase.store != null) {
            MobilityDatabase.store.close();
            MobilityDatabase.store = null;
        }
    }

    @Test
    public void staleHeartbeatRestartsTheHeartbeat() {
        // the newest heartbeat counts: 200 s is within 1.25 x 180 s
        storeHeartbeatAged(300_000);
        storeHeartbeatAged(200_000);
        new HeartbeatCheckBroadcastReceiver().onReceive(app, new Intent());
        assertNull(alarms.peekNextScheduledAlarm());

        MobilityDatabase.getStore(app).boxFor(Heartbeat.class).removeAll();
        storeHeartbeatAged(226_000);
        new HeartbeatCheckBroadcastReceiver().onReceive(app, new Intent());
        ShadowAlarmManager.ScheduledAlarm collect = alarms.peekNextScheduledAlarm();
        assertEquals(HeartbeatBroadcastReceiver.class.getName(), shadowOf(collect.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(HeartbeatHandler.HEARTBEAT_METHOD.ALARM_MANAGER, new AppPreferences(app).getCurrentHeartbeatMethod());
    }

    private void storeHeartbeatAged(long ageMillis) {
        Heartbeat heartbeat = new Heartbeat();
        heartbeat.setTimestamp(System.currentTimeMillis() - ageMillis);
        MobilityDatabase.getStore(app).boxFor(Heartbeat.class).put(heartbeat);
    }
}
