package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule.DefaultHttpResponseJson
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleStatus
import eu.aldedor.mobileapi.shared.entity.usermodule._User_
import io.ktor.client.request.patch
import io.ktor.client.request.put
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class _UserModule_() : _BaseModule_() {

    /**
     * Unsubscribe from push notifications.
     */
    suspend fun unsubscribeFromPushNotifications(
    ) {

        // The endpoint is told to drop the token by a PUT carrying "delete": true, not by an HTTP
        // DELETE. The response is not returned.
        return httpClient.put {

            url {takeFrom("${baseUrl}/api/mobile/notification_token/")}
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("delete", true)
            }

        }
    }


    suspend fun updateUser(
        user: User
    ) {

        return httpClient.put {
            url {takeFrom("${baseUrl}/api/drivers/account/")}
            contentType (
                ContentType . Application . Json
            )
            // The public User is mapped to its wire form and encoded to a JSON string here, so the
            // body goes out already serialized.
            body = Json.encodeToString(_User_.fromPublic(user))
        }

    }


    suspend fun updateVehicle(
        id: Long,
        name: String? = null,
        vin: String? = null,
        licensePlate: String? = null,
        modelId: Int? = null,
        modelTypeId: Long?  = null,
        year: Int? = null,
        distanceReading: String? = null,
        distanceReadingAt: String? = null,
        distanceOverrideAt: String? = null,
        serviceDate: String? = null,
        image: String? = null,
        firstRegistrationDate: String? = null,
        fuelTypeId: Int? = null,
        makeId: Int? = null

) : DefaultHttpResponseJson {
    // The response body is decoded into DefaultHttpResponseJson, the declared return type.
    return httpClient.patch {
                url{
                    // The id goes into the path. Every endpoint in this class keeps the trailing
                    // slash.
                    takeFrom("${baseUrl}/api/drivers/vehicles/$id" + "/")
                }
                contentType(ContentType.Application.Json)
                // Only the fields that are given are sent
                body = buildJsonObject{
                    // A null argument means "leave unchanged", so this call can never set a field
                    // to null on the server.
                    name?.let { put("name", JsonPrimitive(it)) }
                    // Keys must match the server's field names exactly. This one is upper case,
                    // unlike the rest.
                    vin?.let { put("VIN", JsonPrimitive(it)) }
                    licensePlate?.let { put("license_plate", JsonPrimitive(it)) }
                    modelId?.let { put("model_id", JsonPrimitive(it)) }
                    modelTypeId?.let { put("model_type_id", JsonPrimitive(it)) }
                    year?. let { put("year", JsonPrimitive(it)) }
                    distanceReading?.let { put("distance_reading", JsonPrimitive(it)) }
                    distanceReadingAt?.let { put("distance_reading_at", JsonPrimitive(it)) }
                    distanceOverrideAt?.let { put("distance_override_at", JsonPrimitive(it)) }
                    serviceDate?.let { put("service_date", JsonPrimitive(it)) }
                    image?.let { put("image", JsonPrimitive(it)) }
                    firstRegistrationDate?.let { put("first_registration_date", JsonPrimitive(it)) }
                    fuelTypeId?.let { put("fuel_type_id", JsonPrimitive(it)) }
                    makeId?.let { put("make_id", JsonPrimitive(it)) }
                }

            }

    }


    suspend fun updateVehicleServiceStatus(
        id: Long,
        serviceDistance: Double,
        serviceAfterDistance: Double,
        serviceAfterDays: Int,
        serviceDate: String? = null

    ): VehicleStatus {
        // The response body is decoded into VehicleStatus, the declared return type.
        return httpClient.patch {
            url{
                takeFrom("${baseUrl}/api/vehicles/status/vehicle/$id" + "/")
            }
            contentType(ContentType.Application.Json)
            // The three service values are always sent. Only service_date is left out when null.
            body = buildJsonObject {
                put("service_distance", JsonPrimitive(serviceDistance))
                put("service_after_distance", JsonPrimitive(serviceAfterDistance))
                put("service_after_days", JsonPrimitive(serviceAfterDays))
                serviceDate?.let { put("service_date", JsonPrimitive(it)) }
            }
        }
    }
}
