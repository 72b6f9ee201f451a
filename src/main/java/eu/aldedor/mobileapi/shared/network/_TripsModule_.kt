/*
 * Wraps the trip endpoints of a mobile API as suspend calls on an inherited Ktor httpClient, each
 * building one request against the inherited baseUrl. The declared return type of each generic
 * get, post, put, patch or delete decides how Ktor reads the response body. Read calls pass paging
 * and filters as query parameters, and write calls send JSON bodies after setting the JSON content
 * type. fetchTripCoordinates fills track data into a Trip the caller already holds.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.tripsmodule.HideTripResponse
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Tag
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Trip
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripCoordinates
import eu.aldedor.mobileapi.shared.entity.tripsmodule.UserTags

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import io.ktor.http.contentType

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

/**
 * The engine configuration block is passed unchanged to _BaseModule_.
 */
class _TripsModule_(
    block: HttpClientEngineConfig.() -> Unit = {},
) : _BaseModule_(block) {

    suspend fun fetchTrip(
        tripId: Long,
    ): Trip = httpClient.get(baseUrl + "/api/mobile/trips/$tripId/")

    // A String return type makes Ktor hand back the response body as text instead of decoding it
    // into an entity.
    suspend fun fetchStaticMapForTrip(
        tripId: Long,
    ): String = httpClient.get(baseUrl + "/api/mobile/trips/$tripId/static_map")

    suspend fun fetchTrips(pageSize: Int, page: Int): Paged<Trip> =
        httpClient.get(baseUrl + "/api/mobile/trips/") {
            // The values are sent exactly as given; nothing here checks that page or pageSize is
            // positive.
            parameter("page_size", pageSize)
            parameter("page", page)
        }

    /**
     * One page of trips by cursor: "" reads the first page, any other cursor is the next link of
     * the page before, whose query names the page to read. The page is read from the base URL.
     */
    suspend fun fetchTripsPage(language: String, pageSize: Int?, cursor: String): Paged<Trip> =
        httpClient.get(baseUrl + "/api/mobile/trips/") {
            header(HttpHeaders.AcceptLanguage, language)
            // Ktor's parameter skips null values, so a first-page call with a null pageSize sends
            // no page_size at all.
            if (cursor.isEmpty()) {
                parameter("page_size", pageSize)
            } else {
                url.parameters.appendAll(Url(cursor).parameters)
            }
        }

    suspend fun fetchTripsByDate(
        pageSize: Int,
        page: Int,
        ordering: String? = null,
        startDate: String? = null,
        endDate: String? = null,
    ): Paged<Trip> = httpClient.get(baseUrl + "/api/mobile/trips/") {
        parameter("page_size", pageSize)
        parameter("page", page)
        // Each filter is added only when it is non-null, so omitted arguments send no key.
        ordering?.let { order -> parameter("ordering", order) }
        startDate?.let { date -> parameter("start_date", date) }
        endDate?.let { date -> parameter("end_date", date) }
    }

    suspend fun fetchTripCoordinates(
        trip: Trip,
    ): Trip {
        // The track data comes from a separate alltracks request that uses the trip's id.
        val coordinates: TripCoordinates =
            httpClient.get(baseUrl + "/api/mobile/trips/${trip.id}/alltracks/")
        // The passed Trip is changed in place. A missing raw, processed or matched section sets
        // its fields to null, which overwrites any earlier values.
        with(trip) {
            rawPoints = coordinates.raw?.points
            rawAlerts = coordinates.raw?.alerts
            processedPoints = coordinates.processed?.points
            processedAlerts = coordinates.processed?.alerts
            processedTripEvents = coordinates.processed?.events
            matchedPoints = coordinates.matched?.points
            matchedAlerts = coordinates.matched?.alerts
            matchedTripEvents = coordinates.matched?.events
        }
        return trip
    }

    // trip tagging
    suspend fun getTripTags(): List<Tag> = httpClient.get(baseUrl + "/api/trips/tags/")

    suspend fun deleteUserTags(
        tripTags: UserTags,
    ): List<HashMap<String, List<String>>> = httpClient.delete(baseUrl + "/api/trips/user_tag/") {
        // The endpoint path and the UserTags JSON body are the same as in setUserTags and
        // updateUserTags; only the HTTP verb differs.
        contentType(ContentType.Application.Json)
        body = tripTags
    }

    suspend fun saveTags(
        tripIds: List<Long>,
        tags: List<String>,
    ) {
        // Using put<Unit> discards whatever body the server returns.
        httpClient.put<Unit>(baseUrl + "/api/trips/user_tag/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // For example, tripIds [4, 7] and tags ["work"] produce
                // {"trip_ids":[4,7],"tags":["work"]}.
                put("trip_ids", Json.encodeToJsonElement(tripIds))
                put("tags", Json.encodeToJsonElement(tags))
            }
        }
    }

    suspend fun setUserTags(
        userTags: UserTags,
    ): List<HashMap<String, List<String>>> = httpClient.post(baseUrl + "/api/trips/user_tag/") {
        contentType(ContentType.Application.Json)
        body = userTags
    }

    suspend fun updateUserTags(
        userTags: UserTags,
    ): List<HashMap<String, List<String>>> = httpClient.put(baseUrl + "/api/trips/user_tag/") {
        contentType(ContentType.Application.Json)
        body = userTags
    }

    suspend fun hideTrip(
        tripId: Long,
    ): HideTripResponse = httpClient.patch(baseUrl + "/api/mobile/trips/${tripId}/") {
        contentType(ContentType.Application.Json)
        body = buildJsonObject {
            // Hiding is a partial update that sends only visible_to_user as false.
            put("visible_to_user", false)
        }
    }

    suspend fun changeTripName(
        tripId: Long,
        name: String?,
    ): HttpResponse = httpClient.patch(baseUrl + "/api/mobile/trips/${tripId}/") {
        contentType(ContentType.Application.Json)
        body = buildJsonObject {
            put("id", tripId)
            // A null name is written as JSON null. The raw HttpResponse is returned so the caller
            // can inspect the status.
            put("name", name)
        }
    }
}
