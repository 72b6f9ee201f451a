/*
 * Interface for receiving a batch of activity contexts together with a time value.
 */
package eu.aldedor.mobility.android.services.handler.location;

import eu.aldedor.mobility.android.models.ActivityContext;

import java.util.List;

public interface ActivityContextListener {
    void onContextsReceived(List<ActivityContext> contexts, long time);
}
