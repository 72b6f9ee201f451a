/*
 * Holds one nullable id; it defaults to null, so a missing key still decodes.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

@Serializable
data class VehicleManufacturer(
    val id: Long? = null,
)
