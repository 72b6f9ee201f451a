package eu.aldedor.mobileapi.shared.entity.inboxmodule

import kotlinx.serialization.Serializable

@Serializable
class InboxMessage
