/*
 * Wraps the server's geofence, supervision, QR-token and statistics endpoints as suspend
 * functions. Each function builds its URL from baseUrl plus a path ending in a slash and sends it
 * through httpClient. Write calls set a JSON content type and encode their entity as the body. The
 * response is returned as the function's declared type. The class keeps no state of its own, so
 * its calls need no set order.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.ParenalControlModule
import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Geofence
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.QrCode
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Stats
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Supervision
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.SupervisionRecord

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

/**
 * The engine configuration block is passed unchanged to the _BaseModule_ constructor.
 */
class _ParentalControlModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {
    suspend fun createGeofence(geofence: Geofence): Geofence =
        httpClient.post(baseUrl + "/api/geofence/") {
            contentType(ContentType.Application.Json)
            // The body is the JSON object of the geofence, encoded as JSON by the content type above.
            body = Json.encodeToJsonElement(geofence)
        }

    // The QR code always goes in the query string, for example "abc" gives
    // /api/supervision/?qr_code=abc. A body is attached only when supervision is non-null, so a
    // null supervision posts with only the query parameter.
    suspend fun createSupervision(supervision: Supervision?, qrCode: String): Supervision =
        httpClient.post(baseUrl + "/api/supervision/") {
            contentType(ContentType.Application.Json)
            url {
                parameters.append("qr_code", qrCode)
            }
            supervision?.let { body = Json.encodeToJsonElement(it) }
        }

    // The id is put straight into the path, so 7 gives /api/geofence/7/. The response content is
    // not returned.
    suspend fun deleteGeofence(geofenceId: Long): Unit =
        httpClient.delete(baseUrl + "/api/geofence/$geofenceId/") {}

    suspend fun deleteSupervision(supervisionId: Long): Unit =
        httpClient.delete(baseUrl + "/api/supervision/$supervisionId/") {}

    suspend fun generateQrCode(): QrCode =
        httpClient.get(baseUrl + "/api/user/qr_token/generate/") {}

    suspend fun getGeofence(geofenceId: Long): Geofence =
        httpClient.get(baseUrl + "/api/geofence/$geofenceId/") {}

    // search defaults to an empty string but is still appended, so page 2 with pageSize 20
    // requests ?search=&page=2&page_size=20.
    suspend fun getGeofences(
        search: String = "",
        pageSize: Int,
        page: Int
    ): Paged<Geofence> =
        httpClient.get(baseUrl + "/api/geofence/") {
            url {
                parameters.append("search", search)
                parameters.append("page", page.toString())
                parameters.append("page_size", pageSize.toString())
            }
        }

    // This uses the same endpoint as getSlaves and getSupervisions, and differs only in the list
    // value.
    suspend fun getMasters(
        pageSize: Int,
        page: Int
    ): Paged<Supervision> =
        httpClient.get(baseUrl + "/api/supervision/") {
            url {
                parameters.append("list", "masters")
                parameters.append("page", page.toString())
                parameters.append("page_size", pageSize.toString())
            }
        }

    suspend fun getQrCodes(): Paged<QrCode> =
        httpClient.get(baseUrl + "/api/user/qr_token/") {}

    suspend fun getSlaves(
        pageSize: Int,
        page: Int
    ): Paged<Supervision> =
        httpClient.get(baseUrl + "/api/supervision/") {
            url {
                parameters.append("list", "slaves")
                parameters.append("page", page.toString())
                parameters.append("page_size", pageSize.toString())
            }
        }

    suspend fun getSupervision(supervisionId: Long): Supervision =
        httpClient.get(baseUrl + "/api/supervision/$supervisionId/") {}

    suspend fun getSupervisionStats(supervisionId: Long): Stats =
        httpClient.get(baseUrl + "/api/supervision/$supervisionId/stats/") {}

    // This has the same paging parameters as getMasters but filters by search instead of list.
    suspend fun getSupervisions(
        search: String = "",
        pageSize: Int,
        page: Int
    ): Paged<Supervision> =
        httpClient.get(baseUrl + "/api/supervision/") {
            url {
                parameters.append("search", search)
                parameters.append("page", page.toString())
                parameters.append("page_size", pageSize.toString())
            }
        }

    // The response is not returned, so the caller gets Unit however the server replies.
    suspend fun recordSupervision(record: SupervisionRecord): Unit =
        httpClient.post(baseUrl + "/api/supervision/record/") {
            contentType(ContentType.Application.Json)
            body = Json.encodeToJsonElement(record)
        }

    // No body is sent. tracking goes as the text "true" or "false", and disabler goes by its enum
    // constant name only when it is given. The raw HttpResponse is returned so the caller can
    // inspect it.
    suspend fun supervisionToggleTracking(
        supervisionId: Long,
        tracking: Boolean,
        disabler: ParenalControlModule.DISABLER? = null
    ): HttpResponse =
        httpClient.post(baseUrl + "/api/supervision/$supervisionId/toggle_tracking/") {
            url {
                parameters.append("tracking", tracking.toString())
                disabler?.let { parameters.append("disabler", it.name) }
            }
        }

    // The path takes its id from geofence.id, so the object must carry the id of the record it
    // replaces. The whole object is sent with PUT.
    suspend fun updateGeofence(geofence: Geofence): Geofence =
        httpClient.put(baseUrl + "/api/geofence/${geofence.id}/") {
            contentType(ContentType.Application.Json)
            body = Json.encodeToJsonElement(geofence)
        }

    // As with updateGeofence, supervision.id picks the record to replace and the full supervision
    // is the body.
    suspend fun updateSupervision(supervision: Supervision): Supervision =
        httpClient.put(baseUrl + "/api/supervision/${supervision.id}/") {
            contentType(ContentType.Application.Json)
            body = Json.encodeToJsonElement(supervision)
        }
}
