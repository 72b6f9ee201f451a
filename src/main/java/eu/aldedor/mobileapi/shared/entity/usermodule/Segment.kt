/*
 * Serializable record of an optional Long id and an optional Boolean is_tag, mapped to isTag.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Segment(
    val id: Long? = null,
    @SerialName("is_tag") val isTag: Boolean? = null,
)
