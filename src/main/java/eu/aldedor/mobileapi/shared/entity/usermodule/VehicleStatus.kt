/*
 * Four nullable values mapped from snake_case keys through SerialName: two distances as Double, a
 * day count as Int and a service date kept as unparsed text; absent keys decode to null.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VehicleStatus(
    @SerialName("service_distance") val serviceDistance: Double? = null,
    @SerialName("service_after_distance") val serviceAfterDistance: Double? = null,
    @SerialName("service_after_days") val serviceAfterDays: Int? = null,
    @SerialName("service_date") val serviceDate: String? = null,
)
