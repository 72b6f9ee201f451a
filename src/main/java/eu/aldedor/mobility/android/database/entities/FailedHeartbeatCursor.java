/*
 * Writes a FailedHeartbeat in one native call, since its two values fit a single collect004000
 * call. The flags open and close the row together, and the returned id is stored back in the
 * entity.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes FailedHeartbeat rows. Property numbers come from FailedHeartbeat_.
 */
public final class FailedHeartbeatCursor extends Cursor<FailedHeartbeat> {
    private final static FailedHeartbeat_.FailedHeartbeatIdGetter ID_GETTER = FailedHeartbeat_.__ID_GETTER;

    private final static int __ID_failedHeartbeatId = FailedHeartbeat_.failedHeartbeatId.id;
    private final static int __ID_retryCount = FailedHeartbeat_.retryCount.id;

    public static final class Factory implements CursorFactory<FailedHeartbeat> {
        @Override
        public Cursor<FailedHeartbeat> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new FailedHeartbeatCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public FailedHeartbeatCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FailedHeartbeat_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(FailedHeartbeat entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(FailedHeartbeat entity) {
        // failedHeartbeatId and retryCount go in long slots, with retryCount widened from int. The
        // last two zero pairs are unused, and PUT_FLAG_FIRST | PUT_FLAG_COMPLETE makes this call
        // both the first and the last of the write.
        long insertedId = entity.id = collect004000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __ID_failedHeartbeatId, entity.failedHeartbeatId, __ID_retryCount, entity.retryCount,
                0, 0, 0, 0);
        return insertedId;
    }

}
