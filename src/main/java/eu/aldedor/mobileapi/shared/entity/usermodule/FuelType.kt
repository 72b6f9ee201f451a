/*
 * Serializable record with a single optional Int id defaulting to null.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

@Serializable
data class FuelType(
    val id: Int? = null,
)
