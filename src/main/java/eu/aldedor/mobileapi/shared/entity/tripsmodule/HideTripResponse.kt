/*
 * Serializable response with one optional Boolean read from the key visible_to_user, null if
 * missing.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HideTripResponse(
    @SerialName("visible_to_user")
    val visibleToUser: Boolean? = null,
)
