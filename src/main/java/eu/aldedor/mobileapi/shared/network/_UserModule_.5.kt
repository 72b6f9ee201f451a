package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.usermodule.Segment
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleInstance
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleLocation
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleManufacturer
import io.ktor.client.request.get

/**
 * Модуль для взаимодействия с пользовательской частью API бэкенда.
 */
class _UserModule_ : _BaseModule_() {

    suspend fun getUserSegments(): Paged<Segment> {
        // The declared return type picks what the response body is parsed into. The empty block
        // leaves the request as getHttpClient() configures it.
        return getHttpClient().get("${Companion.baseUrl}/api/segments/user/") {
        }
    }

    suspend fun getVehicle(
        vehicleId: Long,
    ): VehicleInstance {
        // vehicleId goes into the path unchecked, so zero or negative ids are sent too.
        return getHttpClient().get("${Companion.baseUrl}/api/drivers/vehicles/$vehicleId/") {
        }
    }

    suspend fun getVehicleLocation(
        vehicleId: Long,
    ): VehicleLocation {
        return getHttpClient().get("${Companion.baseUrl}/api/drivers/vehicles/$vehicleId/location/") {
        }
    }

    /**
     * The body is parsed as a plain list, not Paged.
     */
    suspend fun getVehicleManufacturers(): List<VehicleManufacturer> {
        return getHttpClient().get("${Companion.baseUrl}/api/vehicles/manufacturers/") {
        }
    }
}
