package eu.aldedor.mobility.android.database.entities;

import io.objectbox.c;
import io.objectbox.g;

/**
 * Builds the store's entity model and registers the six entity info classes. Numbers and longs
 * here must agree with the underscore classes, e.g. SensorEvent_ uses entity 7 and property
 * numbers 1 to 7.
 */
public class MyObjectBox {

    private static void buildEntityDrive(g modelBuilder) {
        g.a entityBuilder = modelBuilder.c("Drive");
        // The second pair repeats the number and long of this entity's highest-numbered property,
        // lastEventUpdatedAt (37). Every builder below follows this rule, so adding a
        // higher-numbered property means updating this pair as well.
        entityBuilder.e(1, 4589208588880350972L).f(37, 5479146961928351878L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 7877621237069600274L).c(1);
        // startTime, and the timestamps in Heartbeat and Log, carry a third pair numbered 1, 2 and
        // 5. These numbers come from one series shared across entities, not one per entity.
        entityBuilder.g("startTime", 6).d(2, 289837349024958959L).c(12).e(1, 8744337463264512873L);
        entityBuilder.g("startSystemTime", 6).d(3, 5595919573052866576L).c(4);
        entityBuilder.g("endTime", 6).d(4, 5097403158457535206L).c(4);
        entityBuilder.g("deltaTime", 6).d(5, 5205726803030558780L).c(4);
        entityBuilder.g("elapsedBootTimeOnStart", 6).d(6, 659064797715978311L).c(4);
        entityBuilder.g("startNtpTimestamp", 6).d(7, 4558843743161805518L).c(4);
        entityBuilder.g("startNtpTimestampPoint", 6).d(8, 8520423145742779674L).c(4);
        entityBuilder.g("endNtpTimestamp", 6).d(9, 5586437788895891253L).c(4);
        entityBuilder.g("mockPoints", 5).d(10, 2041431711729062971L).c(4);
        entityBuilder.g("recordingAutoStarted", 1).d(11, 3831672336306937092L).c(4);
        entityBuilder.g("recordingAutoStopped", 1).d(12, 7492264275470997008L).c(4);
        entityBuilder.g("filename", 9).d(13, 7881585469969393129L);
        entityBuilder.g("name", 9).d(14, 5818886017781089467L);
        entityBuilder.g("closeToBeaconStarted", 1).d(15, 1211283289091651449L).c(4);
        entityBuilder.g("closeToBeaconStopped", 1).d(16, 2036693911138887295L).c(4);
        entityBuilder.g("hasCallPermissions", 1).d(17, 8902528047856220678L).c(4);
        entityBuilder.g("driveRecordingFinished", 1).d(18, 1685021646870484816L).c(4);
        entityBuilder.g("driverId", 5).d(19, 4559387876196336000L).c(4);
        entityBuilder.g("uploadInProgress", 1).d(20, 6751667981456852244L).c(4);
        // Property numbers need not follow listing order. 36 and 37 sit between 20 and 21, and
        // each number stays paired with its own long wherever it is listed.
        entityBuilder.g("shouldSync", 1).d(36, 6509891300913326328L).c(4);
        entityBuilder.g("lastEventUpdatedAt", 6).d(37, 5479146961928351878L).c(4);
        entityBuilder.g("points", 5).d(21, 5369550924695081776L).c(4);
        entityBuilder.g("lastPoint", 9).d(22, 3252945063231885223L);
        entityBuilder.g("distance", 8).d(23, 7664190230190589726L).c(4);
        entityBuilder.c();
    }

    private static void buildEntityDriveEvent(g modelBuilder) {
        g.a entityBuilder = modelBuilder.c("DriveEvent");
        entityBuilder.e(4, 292994673665899333L).f(9, 6689561826981243161L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 5095609930416998410L).c(1);
        entityBuilder.g("point", 9).d(2, 7131762247561853130L);
        entityBuilder.g("metadata", 9).d(3, 2314361915714971135L);
        entityBuilder.g("accelerometer", 9).d(4, 4347808873079390420L);
        entityBuilder.g("gyroscope", 9).d(5, 1443814562260244628L);
        entityBuilder.g("magnetometer", 9).d(6, 3839928255641523940L);
        entityBuilder.g("heartbeat", 9).d(7, 7498915119992558113L);
        entityBuilder.g("accelerometerAlert", 9).d(8, 5451782182961753885L);
        // Same relation shape as SensorEvent's driveId, with target Drive and field drive. Its
        // third pair (3) is another number from the shared series that getModel's second pair
        // tracks.
        entityBuilder.i("driveId", "Drive", "drive", 11).d(9, 6689561826981243161L).c(1548).e(3, 8600883380567269094L);
        entityBuilder.c();
    }

    private static void buildEntityFailedHeartbeat(g modelBuilder) {
        g.a entityBuilder = modelBuilder.c("FailedHeartbeat");
        entityBuilder.e(3, 4966501727201976615L).f(3, 71591576161525648L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 9086387177815356096L).c(1);
        entityBuilder.g("failedHeartbeatId", 6).d(2, 1419240060383677561L).c(4);
        entityBuilder.g("retryCount", 5).d(3, 71591576161525648L).c(4);
        entityBuilder.c();
    }

    private static void buildEntityHeartbeat(g modelBuilder) {
        g.a entityBuilder = modelBuilder.c("Heartbeat");
        entityBuilder.e(2, 4726286851137272267L).f(24, 900356712346392959L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 5032209403025704661L).c(1);
        entityBuilder.g("is_gps_on", 1).d(2, 4916188116093404363L).c(4);
        entityBuilder.g("timestamp", 6).d(3, 5883343298038864919L).c(12).e(2, 6528397226173759764L);
        entityBuilder.g("is_in_power_save", 1).d(4, 2846953274922495678L).c(4);
        entityBuilder.g("is_recording", 1).d(5, 512107801518115111L).c(4);
        entityBuilder.g("is_sensing", 1).d(6, 6648587520407395808L).c(4);
        entityBuilder.g("app_version", 9).d(7, 7220256737792704038L);
        entityBuilder.g("sdk_version", 9).d(8, 4895347375569408201L);
        entityBuilder.g("location_permission", 9).d(9, 25475824457850070L);
        entityBuilder.g("heartbeat_interval", 5).d(10, 7156493177122385391L).c(4);
        entityBuilder.g("gps_timestamp", 6).d(11, 3466765842812883736L).c(2);
        entityBuilder.g("battery_level", 5).d(12, 5698433111661995704L).c(4);
        entityBuilder.g("upload_interval", 5).d(13, 8332093116027142071L).c(4);
        entityBuilder.g("user", 9).d(14, 4673864378350280636L);
        entityBuilder.g("motion_permission", 9).d(15, 2559754409048496333L);
        entityBuilder.g("data_connection", 9).d(16, 5865404612924273178L);
        entityBuilder.g("device_brand_and_model", 9).d(17, 8520375456735646039L);
        entityBuilder.g("battery_state", 9).d(18, 5782388550910811382L);
        entityBuilder.g("app_state", 9).d(19, 4537418805878153410L);
        entityBuilder.g("external_storage_permission", 9).d(20, 4198988695375433623L);
        entityBuilder.g("os_version", 9).d(21, 5608845957523226165L);
        entityBuilder.g("location", 9).d(22, 3943697177138292140L);
        entityBuilder.g("context", 9).d(23, 8310829295673615351L);
        entityBuilder.g("notification_permission", 9).d(24, 900356712346392959L);
        entityBuilder.c();
    }

    private static void buildEntityLog(g modelBuilder) {
        g.a entityBuilder = modelBuilder.c("Log");
        entityBuilder.e(6, 3021096270552394065L).f(5, 8752414196385456108L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 4348839040653226713L).c(1);
        entityBuilder.g("timestamp", 6).d(2, 3780991731944263254L).c(12).e(5, 7720761279321729096L);
        entityBuilder.g("date", 9).d(3, 577769511741137072L);
        entityBuilder.g("tag", 9).d(4, 8605855469842210588L);
        entityBuilder.g("message", 9).d(5, 8752414196385456108L);
        entityBuilder.c();
    }

    private static void buildEntitySensorEvent(g modelBuilder) {
        g.a entityBuilder = modelBuilder.c("SensorEvent");
        entityBuilder.e(7, 7420419458528144812L).f(7, 835850984910767380L);
        entityBuilder.d(1);
        entityBuilder.g("id", 6).d(1, 6907999830787772609L).c(1);
        // Second arguments follow the Java types shown in SensorEvent_: 7 for the floats x, y and
        // z, 6 for the longs, and 5 for type, which is held as Integer.
        entityBuilder.g("x", 7).d(2, 5485912982826438211L).c(4);
        entityBuilder.g("y", 7).d(3, 436364655199263587L).c(4);
        entityBuilder.g("z", 7).d(4, 8347733400886612108L).c(4);
        entityBuilder.g("timestamp", 6).d(5, 88652688944230067L).c(4);
        entityBuilder.g("type", 5).d(6, 8921434002970808601L).c(2);
        entityBuilder.i("driveId", "Drive", "drive", 11).d(7, 835850984910767380L).c(1548).e(6, 6795429034680490642L);
        entityBuilder.c();
    }

    /**
     * Registration order matches the order in which getModel builds the entities.
     */
    public static c builder() {
        c builder = new c(getModel());
        builder.f(Drive_.__INSTANCE);
        builder.f(SensorEvent_.__INSTANCE);
        builder.f(Log_.__INSTANCE);
        builder.f(Heartbeat_.__INSTANCE);
        builder.f(FailedHeartbeat_.__INSTANCE);
        builder.f(DriveEvent_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        g modelBuilder = new g();
        // Repeats SensorEvent's own pair (7, ...), the highest entity number in use, the same way
        // each entity repeats its highest property.
        modelBuilder.d(7, 7420419458528144812L);
        // Repeats the third pair on SensorEvent's driveId (6, ...), the highest number in the
        // series shared by startTime, the timestamps and both driveId relations.
        modelBuilder.e(6, 6795429034680490642L);
        modelBuilder.f(0, 0L);
        // Same order as the registrations in builder().
        buildEntityDrive(modelBuilder);
        buildEntitySensorEvent(modelBuilder);
        buildEntityLog(modelBuilder);
        buildEntityHeartbeat(modelBuilder);
        buildEntityFailedHeartbeat(modelBuilder);
        buildEntityDriveEvent(modelBuilder);
        return modelBuilder.a();
    }
}
