/*
 * Holds a nullable integer id that defaults to null when the key is absent.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

@Serializable
data class VehicleModel(
    val id: Int? = null,
)
