/*
 * Pairs a nullable id with a manufacturer id read from the manufacturer_id key; both default to
 * null.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VehicleManufacturerModel(
    val id: Int? = null,
    @SerialName("manufacturer_id") val manufacturerId: Long? = null,
)
