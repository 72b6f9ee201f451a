/*
 * ObjectBox entity for one log line. The store assigns the id, the four-argument constructor fills
 * the other fields, and ObjectBox uses the empty constructor when reading.
 */
package eu.aldedor.mobility.android.database.entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One Logger entry in the MOBILITY_LOGS store.
 */
@Entity
public class Log {

    @Id
    public long id;

    public long timestamp;
    public String date;
    public String tag;
    public String message;

    public Log() {
    }

    public Log(long timestamp, String date, String tag, String message) {
        this.timestamp = timestamp;
        this.date = date;
        this.tag = tag;
        this.message = message;
    }
}
