/*
 * Lazily opens the main ObjectBox store, validating pages on open and capping its size at 2097152
 * KB (2 GB), and shares it through a static field.
 */
package eu.aldedor.mobility.android.database;

import android.content.Context;

import eu.aldedor.mobility.android.database.entities.MyObjectBox;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.exception.FileCorruptException;

public class MobilityDatabase {
    public static BoxStore store;

    public static synchronized BoxStore getStore(Context ctx) {
        if (store == null) {
            BoxStoreBuilder builder = MyObjectBox.builder()
                    .validateOnOpen((short) 3)
                    .validateOnOpenPageLimit(20L)
                    .androidContext(ctx.getApplicationContext())
                    .maxSizeInKByte(2097152L);
            try {
                // If validation finds corruption, the store is opened from the previous commit; an
                // exception from that second build propagates to the caller.
                store = builder.build();
            } catch (FileCorruptException ignore) {
                // the store is built again from the previous commit
                builder.usePreviousCommit();
                store = builder.build();
            }
        }
        return store;
    }
}
