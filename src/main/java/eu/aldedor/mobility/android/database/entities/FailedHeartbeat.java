package eu.aldedor.mobility.android.database.entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Marks a stored Heartbeat that the server rejected, by the Heartbeat's id.
 */
@Entity
public class FailedHeartbeat {

    @Id
    public long id;

    public long failedHeartbeatId;
    public int retryCount;

    public FailedHeartbeat() {
    }

    public FailedHeartbeat(long failedHeartbeatId) {
        this.failedHeartbeatId = failedHeartbeatId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
