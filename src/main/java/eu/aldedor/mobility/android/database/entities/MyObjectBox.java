/*
 * Builds the ObjectBox schema for six entities and hands it to a BoxStoreBuilder. getModel first
 * records the highest entity and index id/uid pairs on one shared ModelBuilder. It then runs one
 * buildEntity method per entity, each closing its entity with entityDone before the next starts,
 * and serializes the result to bytes. builder wraps those bytes and registers the matching
 * generated EntityInfo singletons. Every entity and property carries a small numeric id plus a
 * long uid, and the same ids reappear in the generated underscore classes, such as SensorEvent's
 * entity id 7.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Drive has the largest property set; lastPropertyId(37, ...) repeats the id/uid pair of
     * lastEventUpdatedAt, the highest property id used, while ids 24 to 35 appear nowhere in the
     * list.
     */
    private static void buildEntityDrive(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Drive");
        entityBuilder.id(1, 4589208588880350972L).lastPropertyId(37, 5479146961928351878L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 7877621237069600274L).flags(1);
        // startTime is Drive's only indexed property; its index id 1 is one of the index ids 1, 2,
        // 3, 5 and 6 spread across the entities, capped by the lastIndexId set in getModel.
        entityBuilder.property("startTime", 6).id(2, 289837349024958959L).flags(12).indexId(1, 8744337463264512873L);
        entityBuilder.property("startSystemTime", 6).id(3, 5595919573052866576L).flags(4);
        entityBuilder.property("endTime", 6).id(4, 5097403158457535206L).flags(4);
        entityBuilder.property("deltaTime", 6).id(5, 5205726803030558780L).flags(4);
        entityBuilder.property("elapsedBootTimeOnStart", 6).id(6, 659064797715978311L).flags(4);
        entityBuilder.property("startNtpTimestamp", 6).id(7, 4558843743161805518L).flags(4);
        entityBuilder.property("startNtpTimestampPoint", 6).id(8, 8520423145742779674L).flags(4);
        entityBuilder.property("endNtpTimestamp", 6).id(9, 5586437788895891253L).flags(4);
        entityBuilder.property("mockPoints", 5).id(10, 2041431711729062971L).flags(4);
        entityBuilder.property("recordingAutoStarted", 1).id(11, 3831672336306937092L).flags(4);
        entityBuilder.property("recordingAutoStopped", 1).id(12, 7492264275470997008L).flags(4);
        entityBuilder.property("filename", 9).id(13, 7881585469969393129L);
        entityBuilder.property("name", 9).id(14, 5818886017781089467L);
        entityBuilder.property("closeToBeaconStarted", 1).id(15, 1211283289091651449L).flags(4);
        entityBuilder.property("closeToBeaconStopped", 1).id(16, 2036693911138887295L).flags(4);
        entityBuilder.property("hasCallPermissions", 1).id(17, 8902528047856220678L).flags(4);
        entityBuilder.property("driveRecordingFinished", 1).id(18, 1685021646870484816L).flags(4);
        entityBuilder.property("driverId", 5).id(19, 4559387876196336000L).flags(4);
        entityBuilder.property("uploadInProgress", 1).id(20, 6751667981456852244L).flags(4);
        // Property order here is not id order: shouldSync (36) and lastEventUpdatedAt (37) come
        // before points (21), so identify a property by its id, not by its position.
        entityBuilder.property("shouldSync", 1).id(36, 6509891300913326328L).flags(4);
        entityBuilder.property("lastEventUpdatedAt", 6).id(37, 5479146961928351878L).flags(4);
        entityBuilder.property("points", 5).id(21, 5369550924695081776L).flags(4);
        entityBuilder.property("lastPoint", 9).id(22, 3252945063231885223L);
        entityBuilder.property("distance", 8).id(23, 7664190230190589726L).flags(4);
        entityBuilder.entityDone();
    }

    /**
     * DriveEvent holds eight properties sharing type code 9 plus a to-one relation to Drive; its
     * lastPropertyId repeats the pair of driveId, id 9.
     */
    private static void buildEntityDriveEvent(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DriveEvent");
        entityBuilder.id(4, 292994673665899333L).lastPropertyId(9, 6689561826981243161L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5095609930416998410L).flags(1);
        entityBuilder.property("point", 9).id(2, 7131762247561853130L);
        entityBuilder.property("metadata", 9).id(3, 2314361915714971135L);
        entityBuilder.property("accelerometer", 9).id(4, 4347808873079390420L);
        entityBuilder.property("gyroscope", 9).id(5, 1443814562260244628L);
        entityBuilder.property("magnetometer", 9).id(6, 3839928255641523940L);
        entityBuilder.property("heartbeat", 9).id(7, 7498915119992558113L);
        entityBuilder.property("accelerometerAlert", 9).id(8, 5451782182961753885L);
        // The four-argument form declares driveId as a relation to the Drive entity under the name
        // drive, with its own index; SensorEvent declares its driveId the same way.
        entityBuilder.property("driveId", "Drive", "drive", 11).id(9, 6689561826981243161L).flags(1548).indexId(3, 8600883380567269094L);
        entityBuilder.entityDone();
    }

    /**
     * FailedHeartbeat is the smallest entity: an id, a long-coded failedHeartbeatId and retryCount
     * with type code 5, the same code SensorEvent.type gets for its Integer column.
     */
    private static void buildEntityFailedHeartbeat(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FailedHeartbeat");
        entityBuilder.id(3, 4966501727201976615L).lastPropertyId(3, 71591576161525648L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 9086387177815356096L).flags(1);
        entityBuilder.property("failedHeartbeatId", 6).id(2, 1419240060383677561L).flags(4);
        entityBuilder.property("retryCount", 5).id(3, 71591576161525648L).flags(4);
        entityBuilder.entityDone();
    }

    /**
     * Heartbeat has 24 properties with consecutive ids 1 to 24, so lastPropertyId repeats
     * notification_permission's pair; only timestamp is indexed.
     */
    private static void buildEntityHeartbeat(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Heartbeat");
        entityBuilder.id(2, 4726286851137272267L).lastPropertyId(24, 900356712346392959L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5032209403025704661L).flags(1);
        entityBuilder.property("is_gps_on", 1).id(2, 4916188116093404363L).flags(4);
        entityBuilder.property("timestamp", 6).id(3, 5883343298038864919L).flags(12).indexId(2, 6528397226173759764L);
        entityBuilder.property("is_in_power_save", 1).id(4, 2846953274922495678L).flags(4);
        entityBuilder.property("is_recording", 1).id(5, 512107801518115111L).flags(4);
        entityBuilder.property("is_sensing", 1).id(6, 6648587520407395808L).flags(4);
        entityBuilder.property("app_version", 9).id(7, 7220256737792704038L);
        entityBuilder.property("sdk_version", 9).id(8, 4895347375569408201L);
        entityBuilder.property("location_permission", 9).id(9, 25475824457850070L);
        entityBuilder.property("heartbeat_interval", 5).id(10, 7156493177122385391L).flags(4);
        entityBuilder.property("gps_timestamp", 6).id(11, 3466765842812883736L).flags(2);
        entityBuilder.property("battery_level", 5).id(12, 5698433111661995704L).flags(4);
        entityBuilder.property("upload_interval", 5).id(13, 8332093116027142071L).flags(4);
        entityBuilder.property("user", 9).id(14, 4673864378350280636L);
        entityBuilder.property("motion_permission", 9).id(15, 2559754409048496333L);
        entityBuilder.property("data_connection", 9).id(16, 5865404612924273178L);
        entityBuilder.property("device_brand_and_model", 9).id(17, 8520375456735646039L);
        entityBuilder.property("battery_state", 9).id(18, 5782388550910811382L);
        entityBuilder.property("app_state", 9).id(19, 4537418805878153410L);
        entityBuilder.property("external_storage_permission", 9).id(20, 4198988695375433623L);
        entityBuilder.property("os_version", 9).id(21, 5608845957523226165L);
        entityBuilder.property("location", 9).id(22, 3943697177138292140L);
        entityBuilder.property("context", 9).id(23, 8310829295673615351L);
        entityBuilder.property("notification_permission", 9).id(24, 900356712346392959L);
        entityBuilder.entityDone();
    }

    /**
     * Log keeps a timestamp, indexed with index id 5, and three string properties; lastPropertyId
     * repeats message's pair.
     */
    private static void buildEntityLog(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Log");
        entityBuilder.id(6, 3021096270552394065L).lastPropertyId(5, 8752414196385456108L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4348839040653226713L).flags(1);
        entityBuilder.property("timestamp", 6).id(2, 3780991731944263254L).flags(12).indexId(5, 7720761279321729096L);
        entityBuilder.property("date", 9).id(3, 577769511741137072L);
        entityBuilder.property("tag", 9).id(4, 8605855469842210588L);
        entityBuilder.property("message", 9).id(5, 8752414196385456108L);
        entityBuilder.entityDone();
    }

    /**
     * The property ids 1 to 7 here are the ones SensorEvent_ passes to its Property objects, and
     * SensorEventCursor writes values under those same ids.
     */
    private static void buildEntitySensorEvent(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SensorEvent");
        entityBuilder.id(7, 7420419458528144812L).lastPropertyId(7, 835850984910767380L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6907999830787772609L).flags(1);
        // x, y and z are float fields in SensorEvent and share type code 7, while the long id and
        // timestamp share code 6.
        entityBuilder.property("x", 7).id(2, 5485912982826438211L).flags(4);
        entityBuilder.property("y", 7).id(3, 436364655199263587L).flags(4);
        entityBuilder.property("z", 7).id(4, 8347733400886612108L).flags(4);
        entityBuilder.property("timestamp", 6).id(5, 88652688944230067L).flags(4);
        // type is stored as the Integer ordinal that SensorTypeConverter produces, so code 5
        // describes that ordinal rather than the enum itself.
        entityBuilder.property("type", 5).id(6, 8921434002970808601L).flags(2);
        entityBuilder.property("driveId", "Drive", "drive", 11).id(7, 835850984910767380L).flags(1548).indexId(6, 6795429034680490642L);
        entityBuilder.entityDone();
    }

    /**
     * Returns a builder the caller still configures and builds; each registered EntityInfo
     * supplies its entity id, cursor factory and property list, as SensorEvent_ shows.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Drive_.__INSTANCE);
        builder.entity(SensorEvent_.__INSTANCE);
        builder.entity(Log_.__INSTANCE);
        builder.entity(Heartbeat_.__INSTANCE);
        builder.entity(FailedHeartbeat_.__INSTANCE);
        builder.entity(DriveEvent_.__INSTANCE);
        return builder;
    }

    /**
     * Produces the byte form of the model that BoxStoreBuilder takes; nothing caches it, so each
     * builder call rebuilds it.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // lastEntityId repeats SensorEvent's id/uid pair, 7 being the highest entity id among the
        // six; id 5 belongs to none of them.
        modelBuilder.lastEntityId(7, 7420419458528144812L);
        // lastIndexId repeats the pair of SensorEvent's driveId index, 6 being the highest index
        // id used.
        modelBuilder.lastIndexId(6, 6795429034680490642L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityDrive(modelBuilder);
        buildEntitySensorEvent(modelBuilder);
        buildEntityLog(modelBuilder);
        buildEntityHeartbeat(modelBuilder);
        buildEntityFailedHeartbeat(modelBuilder);
        buildEntityDriveEvent(modelBuilder);
        return modelBuilder.build();
    }
}
