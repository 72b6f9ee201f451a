package eu.aldedor.mobileapi.shared.entity.inboxmodule

import kotlinx.serialization.Serializable

/**
 * id is what a Subscription names as its message_type_id.
 */
@Serializable
data class MessageType(
    val id: Long? = null,
)
