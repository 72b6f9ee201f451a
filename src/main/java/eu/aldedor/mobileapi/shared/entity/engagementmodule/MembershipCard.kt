/*
 * Serializable record of three optional strings that default to null; the snake_case keys
 * service_provider and service_provider_slug map to camelCase properties.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipCard(
    @SerialName("service_provider") val serviceProvider: String? = null,
    val status: String? = null,
    @SerialName("service_provider_slug") val serviceProviderSlug: String? = null,
)
