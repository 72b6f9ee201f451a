/*
 * Serializable wrapper for one optional string stored under the JSON key referral_code.
 */
package eu.aldedor.mobileapi.shared.entity.referralmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CodeReferral(
    @SerialName("referral_code") val referralCode: String? = null,
)
