package eu.aldedor.mobility.android.database;

import android.content.Context;

import eu.aldedor.mobility.android.database.entities.MyObjectBox;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.exception.FileCorruptException;

public class MobilityDatabase {
    public static BoxStore store;

    /**
     * Built once per process from the application context, so the static field never holds an
     * Activity.
     */
    public static synchronized BoxStore getStore(Context ctx) {
        if (store == null) {
            BoxStoreBuilder builder = MyObjectBox.builder()
                    .n((short) 3)
                    .o(20L)
                    .a(ctx.getApplicationContext())
                    .k(2097152L);
            try {
                // Only FileCorruptException triggers recovery. Any other build error, or a second
                // failure, reaches the caller, and store stays null so the next call retries.
                store = builder.b();
            } catch (FileCorruptException ignore) {
                // corrupt database files are removed and the store is built again
                builder.m();
                store = builder.b();
            }
        }
        return store;
    }
}
