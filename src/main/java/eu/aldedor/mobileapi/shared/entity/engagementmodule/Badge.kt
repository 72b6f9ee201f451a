/*
 * Serializable record of three optional fields that default to null; the JSON key is_unlocked maps
 * to isUnlocked.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Badge(
    val id: Int? = null,
    val homepage: Boolean? = null,
    @SerialName("is_unlocked") val isUnlocked: Boolean? = null,
)
