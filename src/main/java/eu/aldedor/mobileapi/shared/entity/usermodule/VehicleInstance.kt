package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The keys updateVehicle sends, then those of the cache's VEHICLE columns (where it keeps name as
 * vehicleName and license_plate as licencePlate).
 */
@Serializable
data class VehicleInstance(
    val id: Long? = null,
    val name: String? = null,
    @SerialName("VIN") val vin: String? = null,
    @SerialName("license_plate") val licensePlate: String? = null,
    @SerialName("model_id") val modelId: Int? = null,
    @SerialName("model_type_id") val modelTypeId: Long? = null,
    val year: Int? = null,
    @SerialName("distance_reading") val distanceReading: String? = null,
    @SerialName("distance_reading_at") val distanceReadingAt: String? = null,
    @SerialName("distance_override_at") val distanceOverrideAt: String? = null,
    @SerialName("service_date") val serviceDate: String? = null,
    val image: String? = null,
    @SerialName("first_registration_date") val firstRegistrationDate: String? = null,
    @SerialName("fuel_type_id") val fuelTypeId: Int? = null,
    @SerialName("make_id") val makeId: Int? = null,
    @SerialName("trip_count") val tripCount: Long? = null,
    val power: Double? = null,
    @SerialName("night_distance") val nightDistance: Double? = null,
    @SerialName("highway_distance") val highwayDistance: Double? = null,
    @SerialName("rush_hour_distance") val rushHourDistance: Double? = null,
    @SerialName("night_weekend_distance") val nightWeekendDistance: Double? = null,
    @SerialName("weekend_distance") val weekendDistance: Double? = null,
    @SerialName("urban_distance") val urbanDistance: Double? = null,
    @SerialName("other_distance") val otherDistance: Double? = null,
    val distance: Double? = null,
    val duration: Double? = null,
    @SerialName("service_distance") val serviceDistance: Double? = null,
    @SerialName("service_after_distance") val serviceAfterDistance: Double? = null,
    @SerialName("service_after_days") val serviceAfterDays: Long? = null,
    val score: Double? = null,
    @SerialName("is_device_connected") val isDeviceConnected: Boolean? = null,
    @SerialName("observation_days") val observationDays: Long? = null,
    @SerialName("policy_valid_until") val policyValidUntil: Double? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val model: VehicleModel? = null,
)
