/*
 * Serializable record with only an optional Long id defaulting to null.
 */
package eu.aldedor.mobileapi.shared.entity.inboxmodule

import kotlinx.serialization.Serializable

@Serializable
data class InboxMessage(
    val id: Long? = null,
)
