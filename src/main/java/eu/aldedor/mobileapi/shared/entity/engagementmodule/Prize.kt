/*
 * Serializable record with a single optional Int id defaulting to null.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable

@Serializable
data class Prize(
    val id: Int? = null,
)
