/*
 * Serializable record of three optional strings that default to null; device_type and
 * language_code map from snake_case JSON keys.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PushToken(
    val token: String? = null,
    @SerialName("device_type") val deviceType: String? = null,
    @SerialName("language_code") val languageCode: String? = null,
)
