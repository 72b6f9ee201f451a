package eu.aldedor.mobileapi.shared.entity

import eu.aldedor.mobileapi.shared.entity.usermodule.User
import kotlinx.serialization.Serializable

/**
 * A verified session: the token it was verified with and the user it belongs to.
 */
@Serializable
data class Session(
    val sessionToken: String,
    val user: User,
)
