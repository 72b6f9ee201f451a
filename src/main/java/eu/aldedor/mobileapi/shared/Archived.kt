package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Trip
import eu.aldedor.mobileapi.shared.entity.tripsmodule.callbacks.TripsCallback
import eu.aldedor.mobileapi.shared.network._TripsModule_

/**
 * The trips archive, read page by page through its paged request handler.
 */
class Archived {
    val pagedRequestHandler: PagedRequestHandler by lazy {
        PagedRequestHandler()
    }
}

class PagedRequestHandler {
    private val api = _TripsModule_()

    /**
     * Reads one page of trips and hands it to the callback, or the error to onFailure. cursor is ""
     * for the first page, else the next link of the page before; a null pageSize leaves the page
     * size to the server.
     */
    suspend fun getTrips(language: String, pageSize: Int?, cursor: String, callback: TripsCallback<Paged<Trip>>) {
        val page = try {
            api.fetchTripsPage(language, pageSize, cursor)
        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }
        callback.onSyncCompleted(page)
    }
}
