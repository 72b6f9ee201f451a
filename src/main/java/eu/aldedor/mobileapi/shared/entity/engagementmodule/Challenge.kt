/*
 * Serializable record holding only an optional Int id, null when absent.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable

@Serializable
data class Challenge(
    val id: Int? = null,
)
