/*
 * Serializable record with one optional Long id, null when missing.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantSocialAuth(
    val id: Long? = null,
)
