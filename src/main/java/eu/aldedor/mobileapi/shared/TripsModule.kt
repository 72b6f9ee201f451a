/*
 * Connects the trip API client with the local user database so trip lists, names, static map links
 * and track coordinates are read from the cache or refreshed from the server. Remote calls go
 * through api, and their results are written into userDb through insert-or-replace calls.
 * Coordinate tracks are cached per trip id in eight lists (points, alerts and events per raw,
 * processed or matched set) and copied back onto a Trip by fetchTripCoordinatesFromDb. Paged
 * listing serves a full page from the cache and refreshes it in the background, or falls back to
 * the network.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.cache.DatabaseDriverFactory
import eu.aldedor.mobileapi.shared.cache.UserDb
import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.tripsmodule.AlertPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.HideTripResponse
import eu.aldedor.mobileapi.shared.entity.tripsmodule.MapPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Tag
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Trip
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripCoordinates
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripEvent
import eu.aldedor.mobileapi.shared.entity.tripsmodule.UserTags
import eu.aldedor.mobileapi.shared.entity.tripsmodule.callbacks.TripsCallback
import eu.aldedor.mobileapi.shared.network._TripsModule_
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TripsModule(databaseDriverFactory: DatabaseDriverFactory) {
    /**
     * A var so resetDatabase can swap in a fresh database; every method reads the current instance
     * at call time, while api stays the same.
     */
    private var userDb = UserDb(databaseDriverFactory)
    private val api = _TripsModule_()

    private fun fetchTripFromDbById(tripId: Long): Trip? {
        return userDb.selectTripById(tripId)
    }

    /**
     * The server call runs first, so if it throws, the cached trip is not removed.
     */
    suspend fun hideTrip(tripId: Long): HideTripResponse {
        val data = api.hideTrip(tripId)
        userDb.removeTripById(tripId)
        return data
    }

    fun fetchTripsFromDb(): List<Trip> {
        return userDb.selectAllTrips()
    }

    fun fetchTripsFromDbWithOffset(limit: Long, offset: Long): List<Trip> {
        return userDb.selectAllTripsWithOffset(limit, offset)
    }

    /**
     * Returns the raw HTTP status code; only a 200 renames the cached trip, and a trip that is not
     * cached stays uncached.
     */
    suspend fun changeTripName(tripId: Long, name: String): Int {
        val responseCode = api.changeTripName(tripId, name).status.value
        if (responseCode == 200) {
            val trip: Trip? = userDb.selectTripById(tripId)
            trip?.apply {
                this.name = name
                userDb.insertOrReplaceTrip(trip)
            }
        }
        return responseCode
    }

    fun removeTripById(id: Long) {
        userDb.removeTripById(id)
    }

    /**
     * The URL is returned whether or not the trip is cached; it is stored on the trip only when
     * one exists in the database.
     */
    suspend fun fetchStaticMapForTrip(tripId: Long): String {
        val url = api.fetchStaticMapForTrip(tripId)
        val trip = userDb.selectTripById(tripId)
        trip?.apply {
            staticMapUrl = url
            userDb.insertOrReplaceTrip(trip)
        }
        return url
    }

    suspend fun fetchTrip(tripId: Long): Trip {
        val tripData = api.fetchTrip(tripId)
        handleTripData(tripData)
        return tripData
    }

    suspend fun updateUserTags(userTags: UserTags): List<HashMap<String, List<String>>> {
        return api.updateUserTags(userTags)
    }

    suspend fun setUserTags(userTags: UserTags): List<HashMap<String, List<String>>> {
        return api.setUserTags(userTags)
    }

    suspend fun deleteUserTags(userTags: UserTags): List<HashMap<String, List<String>>> {
        return api.deleteUserTags(userTags)
    }

    /**
     * Replaces the database handle so that later reads and writes go to the database built from
     * the new factory.
     */
    internal fun resetDatabase(databaseDriverFactory: DatabaseDriverFactory) {
        this.userDb = UserDb(databaseDriverFactory)
    }

    fun clearAllTripCoordinatesFromDb() {
        userDb.removeAllTripCoordinates()
    }

    fun clearAllTripsFromDb() {
        userDb.removeAllTrips()
    }

    suspend fun getTripTags(): List<Tag> {
        return api.getTripTags()
    }

    suspend fun saveTags(fileIds: List<Long>, tags: List<String>) {
        api.saveTags(fileIds, tags)
    }

    private fun handleTripCoordinatesData(
        tripId: Long,
        rawPoints: List<MapPoint>?,
        processedPoints: List<MapPoint>?,
        matchedPoints: List<MapPoint>?,
        rawAlerts: List<AlertPoint>?,
        processedAlerts: List<AlertPoint>?,
        matchedAlerts: List<AlertPoint>?,
        processedEvents: List<TripEvent>?,
        matchedEvents: List<TripEvent>?
    ) {
        userDb.insertOrReplaceTripCoordinates(
            tripId,
            rawPoints,
            processedPoints,
            matchedPoints,
            rawAlerts,
            processedAlerts,
            matchedAlerts,
            processedEvents,
            matchedEvents,
        )
    }

    private suspend fun updateTripCoordinates(trip: Trip, callback: TripsCallback<Trip>? = null): Trip {
        val coordinatesTrip = api.fetchTripCoordinates(trip)
        // The tracks are cached, so fetchTripCoordinatesFromDb reads them back.
        with(coordinatesTrip) {
            handleTripCoordinatesData(id, rawPoints, processedPoints, matchedPoints, rawAlerts, processedAlerts, matchedAlerts, processedTripEvents, matchedTripEvents)
        }
        callback?.onSyncCompleted(coordinatesTrip)
        return coordinatesTrip
    }

    suspend fun fetchTripCoordinates(trip: Trip, callback: TripsCallback<Trip>? = null): Trip {
        // No callback is passed down, so onSyncCompleted fires once, here, not twice.
        val coordinatesTrip = updateTripCoordinates(trip = trip)
        callback?.onSyncCompleted(coordinatesTrip)
        return coordinatesTrip
    }


    /**
     * Mutates and returns the given trip; with no cached coordinates row, all eight track fields
     * are set to null.
     */
    fun fetchTripCoordinatesFromDb(trip: Trip): Trip {
        val tripCoordinates: TripCoordinates? = userDb.selectTripCoordinatesByTripId(trip.id)
        trip.rawPoints = tripCoordinates?.raw?.points
        trip.rawAlerts = tripCoordinates?.raw?.alerts
        trip.processedPoints = tripCoordinates?.processed?.points
        trip.processedAlerts = tripCoordinates?.processed?.alerts
        trip.processedTripEvents = tripCoordinates?.processed?.events
        trip.matchedPoints = tripCoordinates?.matched?.points
        trip.matchedAlerts = tripCoordinates?.matched?.alerts
        trip.matchedTripEvents = tripCoordinates?.matched?.events
        return trip
    }

    private fun handleTripData(tripData: Trip) {
        userDb.insertOrReplaceTrip(tripData)
    }

    /**
     * Reconciles the cache with one served page, then reports that page to the callback.
     */
    private suspend fun updateTripsInDb(
        size: Int,
        page: Int,
        callback: TripsCallback<Paged<Trip>>? = null
    ) {
        val trips: Paged<Trip> = api.fetchTrips(size, page)
        var tripIdUnsynced: Int = -1 // stays -1 while every stored trip is among the served ones

        // Migrate trip data when items on served set changed
        val dbIds: List<Long> = trips.results.map { it.id }

        // Finds the first stored trip whose id is missing from the served page. Example: served
        // ids 10, 9, 8 and stored ids 12, 10, 9 give 12.
        userDb.selectAllTrips()?.firstOrNull { trip -> trip.id !in dbIds }?.let { trip ->
            tripIdUnsynced = trip.id.toInt()
        }

        when (tripIdUnsynced != -1) {
            true -> {
                // Drops every stored trip with an id up to the unsynced one, then stores the
                // served page in its place; in the example, ids up to 12 are removed and 10, 9, 8
                // are written back.
                userDb.removeAllTripsWhereIdIsLessOrEqualTo(tripIdUnsynced)
                for (tripData in trips.results) {
                    handleTripData(tripData)
                }
            }
            else -> {
                // Only trips already in the database are refreshed here; coordinates are fetched
                // again when analyzedAtEpoch differs from the stored value.
                for (trip: Trip in trips.results) {
                    /* Compare stored trips with the ones on the server side and refresh
                    *  coordinates of changed ones */
                    fetchTripFromDbById(trip.id)?.let { tripDb: Trip ->
                        if (tripDb.analyzedAtEpoch != trip.analyzedAtEpoch) {
                            updateTripCoordinates(trip)
                        }
                        handleTripData(trip)
                    }
                }
            }
        }

        callback?.apply {
            onSyncCompleted(trips)
        }
    }

    suspend fun fetchTrips(
        size: Int,
        page: Int,
        callback: TripsCallback<Paged<Trip>>? = null
    ): Paged<Trip> {

        // Serve a full page from the database and refresh it in the background
        val trips: List<Trip> = fetchTripsFromDbWithOffset(
            size.toLong(),
            ((page - 1) * size).toLong()
        )
        // A short or empty cached page is treated as incomplete and goes to the network.
        return when (trips.size == size) {
            true -> {
                // Built from the cache alone, so count is the page length and next and previous
                // are null.
                val flow: Paged<Trip> = Paged(
                    count = trips.size,
                    next = null,
                    previous = null,
                    results = trips
                )
                // The refresh runs in its own coroutine after this method has returned; its errors
                // reach only callback.onFailure and are not rethrown.
                MainScope().launch {
                    try {
                        updateTripsInDb(size, page, callback)
                    } catch (t: Throwable) {
                        callback?.onFailure(t)
                    }
                }
                flow
            }
            else -> {
                // Fetch missing data from network
                val data = api.fetchTrips(size, page)
                data.results.forEach { trip: Trip ->
                    handleTripData(trip)
                }
                callback?.onSyncCompleted(data)
                data
            }
        }
    }

    /**
     * Goes straight to the network with no caching. The date arguments are passed to the API in a
     * different order from this signature: dateFilter first, then fromDate and toDate.
     */
    suspend fun fetchTripsByDate(
        size: Int,
        page: Int,
        fromDate: String? = null,
        toDate: String? = null,
        dateFilter: String? = null,
        callback: TripsCallback<Paged<Trip>>? = null

    ): Paged<Trip> {
        val data = api.fetchTripsByDate(size, page, dateFilter, fromDate, toDate)
        callback?.onSyncCompleted(data)
        return data
    }
}
