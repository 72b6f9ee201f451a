/*
 * Lazily opens a single ObjectBox store named MOBILITY_LOGS, capped at 1024 * 1024 KB (1 GB),
 * shared through a static field.
 */
package eu.aldedor.mobility.android.database;

import android.content.Context;

import eu.aldedor.mobility.android.database.entities.MyObjectBox;

import io.objectbox.BoxStore;

public class LogDatabase {
    public static BoxStore store;

    public static synchronized BoxStore getStore(Context ctx) {
        if (store == null) {
            // The application context keeps the long-lived store from holding an activity.
            store = MyObjectBox.builder()
                    .androidContext(ctx.getApplicationContext())
                    .maxSizeInKByte(1024 * 1024)
                    .name("MOBILITY_LOGS")
                    .build();
        }
        return store;
    }

}
