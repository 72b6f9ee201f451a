package eu.aldedor.mobileapi.shared.entity.tripsmodule.callbacks

/**
 * Told when a trips sync has delivered its data, or why it failed.
 */
interface TripsCallback<T> {
    fun onSyncCompleted(t: T)
    fun onFailure(t: Throwable)
}
