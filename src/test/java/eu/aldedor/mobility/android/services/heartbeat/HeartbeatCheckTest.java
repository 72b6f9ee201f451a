/*
 * Stores Heartbeat rows with backdated timestamps, then runs the alarm watchdog receiver or the
 * WorkManager check worker directly. Each test then checks whether a collect alarm or collect work
 * was scheduled. Setup stores the alarm method, high type and a 180 s upload interval in
 * preferences. The ObjectBox store is opened before each test and closed after it.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Heartbeat;

import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The watchdog alarm, and the check work for the WorkManager method, restart the heartbeat (through
 * MobilityApi, with the stored method and rate) once the newest stored heartbeat is 1.25 upload
 * intervals old.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatCheckTest {
    /**
     * Robolectric's application, shared by the setup, the tests and the store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the alarm manager, queried for the next scheduled alarm.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void heartbeatRunsWithAlarms() {
        try {
            MobilityDatabase.getStore(app);
        } catch (LinkageError e) {
            // Marks the test as skipped, not failed, when the store cannot load its native
            // library.
            Assume.assumeNoException("ObjectBox native library not available", e);
        }
        new AppPreferences(app).setCurrentHeartbeatMethod(HeartbeatHandler.HEARTBEAT_METHOD.ALARM_MANAGER)
                .setCurrentHeartbeatType(HeartbeatHandler.HEARTBEAT_TYPE.HIGH)
                .setCurrentHeartbeatUploadIntervalInSeconds(180);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void closeStore() {
        // Closing and clearing the static store lets the next test open a fresh one through
        // getStore.
        if (MobilityDatabase.store != null) {
            MobilityDatabase.store.close();
            MobilityDatabase.store = null;
        }
    }

    @Test
    public void staleHeartbeatRestartsTheHeartbeat() {
        // the newest heartbeat counts: 200 s is within 1.25 x 180 s
        storeHeartbeatAged(300_000);
        // Only the newest heartbeat counts: 200 s is under 225 s, so no alarm is set even though
        // the other one is 300 s old.
        storeHeartbeatAged(200_000);
        new HeartbeatCheckBroadcastReceiver().onReceive(app, new Intent());
        assertNull(alarms.peekNextScheduledAlarm());

        // Removing the earlier rows leaves the 226 s one as the newest. That is past 225 s, so the
        // collect alarm is scheduled again.
        MobilityDatabase.getStore(app).boxFor(Heartbeat.class).removeAll();
        storeHeartbeatAged(226_000);
        new HeartbeatCheckBroadcastReceiver().onReceive(app, new Intent());
        ShadowAlarmManager.ScheduledAlarm collect = alarms.peekNextScheduledAlarm();
        assertEquals(HeartbeatBroadcastReceiver.class.getName(), shadowOf(collect.operation).getSavedIntent().getComponent().getClassName());
        // The restart keeps the stored method instead of switching it.
        assertEquals(HeartbeatHandler.HEARTBEAT_METHOD.ALARM_MANAGER, new AppPreferences(app).getCurrentHeartbeatMethod());
    }

    @Test
    public void checkWorkRestartsStaleWorkManagerHeartbeats() throws Exception {
        // With a synchronous executor, enqueued work is recorded at once and can be queried right
        // after the worker returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        new AppPreferences(app).setCurrentHeartbeatMethod(HeartbeatHandler.HEARTBEAT_METHOD.WORK_MANAGER);
        storeHeartbeatAged(226_000);
        Worker check = TestWorkerBuilder.from(app, HeartbeatCheckWorker.class, new SynchronousExecutor()).build();
        // doWork is called directly, and a stale heartbeat should leave the unique collect work
        // enqueued.
        assertEquals(ListenableWorker.Result.success(), check.doWork());
        List<WorkInfo> collect = WorkManager.getInstance(app).getWorkInfosForUniqueWork("aldedor.mobility.android.HEARTBEAT_COLLECT_WORK").get();
        assertEquals(WorkInfo.State.ENQUEUED, collect.get(0).getState());
    }

    private void storeHeartbeatAged(long ageMillis) {
        Heartbeat heartbeat = new Heartbeat();
        // The age is taken from the current wall clock, the same clock the check compares against.
        heartbeat.setTimestamp(System.currentTimeMillis() - ageMillis);
        MobilityDatabase.getStore(app).boxFor(Heartbeat.class).put(heartbeat);
    }
}
