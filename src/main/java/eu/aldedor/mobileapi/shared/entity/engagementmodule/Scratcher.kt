/*
 * Serializable record with one optional Int read from the JSON key can_claim_reward_id, null if
 * the key is absent.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Scratcher(
    @SerialName("can_claim_reward_id") val canClaimRewardId: Int? = null,
)
