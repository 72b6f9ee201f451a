package eu.aldedor.mobility.android.services.handler.cluster;

/*
 * Listen for context changes.
 */
public interface ContextListener {
    /**
     * Called by setContext for every non-internal call, even when the context is unchanged.
     */
    void onContextChanged(Cluster.ClusterContext c);
}
