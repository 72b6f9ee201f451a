/*
 * Opens and deletes the SQLDelight database file "user.db" in the application context;
 * createDriver builds an Android SQLite driver with the UserDatabase schema.
 */
package eu.aldedor.mobileapi.shared.cache;

import app.cash.sqldelight.db.SqlDriver;
import app.cash.sqldelight.driver.android.AndroidSqliteDriver;

import eu.aldedor.mobileapi.shared.AppCtxKt;

public final class DatabaseDriverFactory {

    public final SqlDriver createDriver() {
        // the trailing optional parameters keep their defaults
        return new AndroidSqliteDriver(UserDatabase.Companion.getSchema(), AppCtxKt.getAppCtx(),
                "user.db");
    }

    public final void deleteDatabase() {
        // The file name must stay the same as the one createDriver opens, or this deletes a
        // different file.
        AppCtxKt.getAppCtx().deleteDatabase("user.db");
    }

}
