/*
 * Exercises the trips module against a backend whose responses are seeded by request path: three
 * trips, a static map URL and tracks for trip 1, and two tags. The first test checks paging and
 * cache-first reads. In it, a cached page is returned at once and the server's page arrives later
 * through the callback. The second test takes one trip through detail, map, tracks, rename and
 * hide, then tags other trips. The third checks that clearData empties both the trip cache and the
 * cached user.
 */
package eu.aldedor.mobileapi.shared

import android.os.Looper
import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.tripsmodule.AlertType
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Trip
import eu.aldedor.mobileapi.shared.entity.tripsmodule.UserTags
import eu.aldedor.mobileapi.shared.entity.tripsmodule.callbacks.TripsCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Trips: pages cache first, by date, detail, static map, tracks, rename, hide, tags; clearData. */
class TripsJobsTest : JobsAgainstStandIn(
    """{"/api/mobile/trips/": {"results": [
            {"id": 3, "name": "c", "start_time_epoch": 30.0, "user_tags": []},
            {"id": 2, "name": "b", "start_time_epoch": 20.0, "user_tags": []},
            {"id": 1, "name": "a", "start_time_epoch": 10.0, "user_tags": []}]},
        "/api/mobile/trips/1/static_map/": "http://maps.example/1.png",
        "/api/mobile/trips/1/alltracks/": {"raw": {"points": [{"lat": 46.05, "lng": 14.5}, {"lat": 46.06, "lng": 14.51}], "alerts": []},
            "matched": {"points": [{"lat": 46.05, "lng": 14.5}], "alerts": [{"alert_type": "braking_hard"}],
                "events": [{"type": "speeding", "time": 12.5}]}},
        "/api/trips/tags/": [{"name": "work"}, {"name": "home"}]}"""
) {

    /**
     * Builds a callback that appends each delivered value to got and turns any failure into an
     * AssertionError, so a failed sync fails the test.
     */
    private fun <T> callback(got: MutableList<T>) = object : TripsCallback<T> {
        override fun onSyncCompleted(t: T) { got += t }
        override fun onFailure(t: Throwable) = throw AssertionError(t)
    }

    @Test
    fun tripsPageByPageCacheFirst() = call {
        with(tripsModule) {
            val synced = mutableListOf<Paged<Trip>>()
            // nothing cached: the page comes from the server, is stored and handed to the callback
            val first = fetchTrips(2, 1, callback(synced))
            assertEquals(listOf(3L, 2L), first.results.map { it.id })
            assertEquals(listOf(first), synced)
            // Page 2 of size 2 holds the one remaining trip, and lastQuery shows the paging
            // parameters exactly as sent.
            assertEquals(listOf(1L), fetchTrips(2, 2).results.map { it.id })
            assertEquals("page_size=2&page=2", lastQuery())

            // a full cached page comes back at once; the sync on the main thread then brings the server's
            val cached = fetchTrips(2, 1, callback(synced))
            assertEquals(listOf(3L, 2L), cached.results.map { it.id })
            // The cached page has no next link, while the page the sync later delivers carries the
            // server's count of 3.
            assertNull(cached.next)
            // The main looper here runs queued work only when idled, so this loop drains it every
            // 10 ms for up to ten seconds until the second callback lands.
            val until = System.currentTimeMillis() + 10_000
            while (synced.size < 2 && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // synced[0] came from the first call; synced[1] is the server page delivered after the
            // cached one.
            assertEquals(3, synced[1].count)

            // The date filter adds ordering, start_date and end_date after the paging parameters;
            // ordered by start_time_epoch (10, 20, 30), page 1 of size 2 is trips 1 and 2.
            val byDate = fetchTripsByDate(2, 1, "2024-01-01", "2024-12-31", "start_time_epoch")
            assertEquals("page_size=2&page=1&ordering=start_time_epoch&start_date=2024-01-01&end_date=2024-12-31", lastQuery())
            assertEquals(listOf(1L, 2L), byDate.results.map { it.id })
        }
    }

    @Test
    fun tripDetailMapTracksRenameHideAndTags() = call {
        with(tripsModule) {
            // the ids are taken from the user's list, as an app does
            val (c, b, a) = fetchTripsByDate(3, 1).results
            val trip = fetchTrip(a.id)
            assertEquals("http://maps.example/1.png", fetchStaticMapForTrip(a.id))
            // The map URL is also written into the cached trip, and single() requires exactly one
            // trip in the cache at this point.
            assertEquals("http://maps.example/1.png", fetchTripsFromDb().single().staticMapUrl)

            val delivered = mutableListOf<Trip>()
            fetchTripCoordinates(trip, callback(delivered))
            // The delivered trip carries the two seeded raw points.
            assertEquals(2, delivered.single().rawPoints?.size)
            // the tracks were cached
            val fromDb = fetchTripCoordinatesFromDb(Trip(a.id))
            assertEquals(2, fromDb.rawPoints?.size)
            assertEquals(AlertType.BRAKING_HARD, fromDb.matchedAlerts?.single()?.alertType)
            assertEquals(1, fromDb.matchedTripEvents?.size)

            // Renaming returns the HTTP status and also updates the cached trip's name.
            assertEquals(200, changeTripName(a.id, "Home"))
            assertEquals("Home", fetchTripsFromDb().single().name)
            hideTrip(a.id)
            // Hiding removes the trip from the cache, and the backend's stored list drops from
            // three trips to two.
            assertTrue(fetchTripsFromDb().isEmpty())
            assertEquals(2, backend.stored("/api/mobile/trips/").asJsonArray.size())

            assertEquals(2, getTripTags().size)
            // Trips 2 and 3 are tagged, but 3 is excluded, so the response maps only trip 2 to
            // work.
            assertEquals(listOf(mapOf("2" to listOf("work"))), setUserTags(UserTags(tripIds = listOf(b.id.toInt(), c.id.toInt()), excludedTripIds = listOf(c.id.toInt()), tags = listOf("work"))))
            // Trip 2 ends with only car: update replaced work with home and car rather than adding
            // to it, and delete then took home away.
            updateUserTags(UserTags(tripIds = listOf(b.id.toInt()), tags = listOf("home", "car")))
            deleteUserTags(UserTags(tripIds = listOf(b.id.toInt()), tags = listOf("home")))
            assertEquals(listOf("car"), fetchTrip(b.id).userTags)
            // saveTags takes Long ids directly, where the UserTags calls above needed Int
            // conversions.
            saveTags(listOf(c.id), listOf("work"))
            assertEquals(listOf("work"), fetchTrip(c.id).userTags)
        }
    }

    @Test
    fun clearDataDropsTheCachedUserAndTrips() = call {
        // Fetching one page puts its two trips in the cache before clearData runs.
        tripsModule.fetchTrips(2, 1)
        assertEquals(2, tripsModule.fetchTripsFromDb().size)
        clearData()
        assertTrue(tripsModule.fetchTripsFromDb().isEmpty())
        // Once cleared, reading the cached user throws rather than returning a value.
        assertTrue(runCatching { userModule.fetchUserFromDb() }.isFailure)
    }
}
