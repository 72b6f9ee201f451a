/*
 * Wraps inbox operations around one api client created with the module. The four message actions
 * return nothing and drop whatever the client returns, while the listing and subscription calls
 * pass the client's results back.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.inboxmodule.InboxMessage
import eu.aldedor.mobileapi.shared.entity.inboxmodule.MessageType
import eu.aldedor.mobileapi.shared.entity.inboxmodule.Subscription
import eu.aldedor.mobileapi.shared.network._InboxModule_

class InboxModule {

    private val api = _InboxModule_()

    suspend fun archiveMessage(messageId: Long) {
        api.archiveMessage(messageId)
    }

    suspend fun deleteMessage(messageId: Long) {
        api.deleteMessage(messageId)
    }

    /**
     * The client takes pageSize before page, so the arguments are swapped here, and both may be
     * null.
     */
    suspend fun getMessageTypes(page: Int? = null, pageSize: Int? = null): Paged<MessageType> =
        api.getMessageTypes(pageSize, page)

    suspend fun getMessages(pageSize: Int, page: Int): Paged<InboxMessage> = api.getMessages(pageSize, page)

    /**
     * With no paging given, this asks for page 1 with 20 items.
     */
    suspend fun getSubscriptions(pageSize: Int = 20, page: Int = 1): Paged<Subscription> =
        api.getSubscriptions(pageSize, page)

    suspend fun readMessage(messageId: Long) {
        api.readMessage(messageId)
    }

    suspend fun restoreMessage(messageId: Long) {
        api.restoreMessage(messageId)
    }

    suspend fun updateSubscriptions(subscriptions: List<Subscription>): List<Subscription> =
        api.updateSubscriptions(subscriptions)
}
