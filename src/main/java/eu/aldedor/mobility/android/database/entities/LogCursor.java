/*
 * Writes one Log row with a single native call, since its three strings and one long fit the slots
 * of collect313311. Null strings get property id 0, so their columns are left out.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes Log rows. Property numbers come from Log_.
 */
public final class LogCursor extends Cursor<Log> {
    private final static Log_.LogIdGetter ID_GETTER = Log_.__ID_GETTER;

    private final static int __ID_timestamp = Log_.timestamp.id;
    private final static int __ID_date = Log_.date.id;
    private final static int __ID_tag = Log_.tag.id;
    private final static int __ID_message = Log_.message.id;

    public static final class Factory implements CursorFactory<Log> {
        @Override
        public Cursor<Log> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new LogCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public LogCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Log_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Log entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Log entity) {
        String date = entity.date;
        int __id3 = date != null ? __ID_date : 0;
        String tag = entity.tag;
        int __id4 = tag != null ? __ID_tag : 0;
        String message = entity.message;
        int __id5 = message != null ? __ID_message : 0;

        // Passing both flags makes this one call the whole write. The slots are date, tag and
        // message, an unused fourth string, the unused byte-array slot, then timestamp as the
        // first long; every other slot is zero. Example: a new Log with tag null stores only
        // timestamp, date and message, and its assigned id is written back into entity.id.
        long insertedId = entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, date, __id4, tag,
                __id5, message, 0, null,
                __ID_timestamp, entity.timestamp, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        return insertedId;
    }

}
