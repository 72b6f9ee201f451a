/*
 * Wraps the inbox endpoints of the remote API as suspending Ktor calls for message types,
 * subscriptions and the user's messages. Each method joins the inherited baseUrl with a fixed
 * path, sends it through the inherited httpClient, and gets back the declared return type. List
 * calls send limit and offset as page_size and page; message actions post to a per-id path and
 * discard the reply.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.inboxmodule.InboxMessage
import eu.aldedor.mobileapi.shared.entity.inboxmodule.MessageType
import eu.aldedor.mobileapi.shared.entity.inboxmodule.Subscription
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The engine configuration block is handed unchanged to _BaseModule_.
 */
class _InboxModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {

    // Get All Message Types
    suspend fun getMessageTypes(limit: Int? = null, offset: Int? = null): Paged<MessageType> {
        // Ktor's parameter skips null values, so calling with no arguments sends neither query
        // parameter.
        return httpClient.get("$baseUrl/api/message_types/") { parameter("page_size", limit); parameter("page", offset) }
    }

    // Get Subscribtions
    suspend fun getSubscriptions(limit: Int, offset: Int): Paged<Subscription> {
        return httpClient.get("$baseUrl/api/message_types/subscriptions/") { parameter("page_size", limit); parameter("page", offset) }
    }

    // Update Subscribtions
    suspend fun updateSubscriptions(subscriptions: List<Subscription>): List<Subscription> {
        return httpClient.post("$baseUrl/api/message_types/subscriptions/") {
            contentType(ContentType.Application.Json)
            // The list is sent as the JSON body, and the reply is read back as a list.
            body = subscriptions
        }
    }

    // Get All Messages
    suspend fun getMessages(limit: Int, offset: Int): Paged<InboxMessage> {
        return httpClient.get("$baseUrl/api/user/message/") { parameter("page_size", limit); parameter("page", offset) }
    }

    // Read Message
    suspend fun readMessage(id: Long) {
        // The Unit type argument means any response body is ignored, as in the three calls below.
        httpClient.post<Unit>("$baseUrl/api/user/message/$id/read/")
    }

    // Archive Message
    suspend fun archiveMessage(id: Long) {
        httpClient.post<Unit>("$baseUrl/api/user/message/$id/archive/")
    }

    // Restore Message
    suspend fun restoreMessage(id: Long) {
        httpClient.post<Unit>("$baseUrl/api/user/message/$id/restore/")
    }

    // Delete Message
    suspend fun deleteMessage(id: Long) {
        httpClient.post<Unit>("$baseUrl/api/user/message/$id/delete/")
    }

}
