package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user a ranking entry belongs to. id is the driver id the participant details are fetched
 * with.
 */
@Serializable
data class Participant(
    val id: Int? = null,
    @SerialName("image_sm")
    val imageSm: String? = null,
    @SerialName("first_name")
    val firstName: String? = null,
    @SerialName("last_name")
    val lastName: String? = null,
    val nickname: String? = null,
)
