package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.feedbackmodule.Category
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.Issue
import eu.aldedor.mobileapi.shared.entity.inboxmodule.Subscription
import eu.aldedor.mobileapi.shared.entity.remindersmodule.Reminder
import eu.aldedor.mobileapi.shared.entity.remindersmodule.ReminderType
import eu.aldedor.mobileapi.shared.network.LocalizedClientRequestException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Inbox and subscriptions, feedback, reminders. */
class InboxJobsTest : JobsAgainstStandIn(
    """{"/api/message_types/": {"results": [{}, {}, {}]}, "/api/user/message/": {"results": [{}, {}]}, "/api/user/message/5/": {},
        "/api/message_types/subscriptions/": {"results": [{"message_type_id": 1, "user_id": 1, "subscribed": true},
            {"message_type_id": 2, "user_id": 1, "subscribed": true}]},
        "/api/feedback/issues/": {"results": [{"issue_id": 1, "category": "trip_start", "description": "Late", "trip": 3, "status": "open"}]},
        "/api/feedback/issue_types/": {"results": [{}, {}]}, "/api/feedback/trip_messages/": {"results": [{}]},
        "/api/reminder_type/": [${record(ReminderType.serializer(), "reminder_type_id" to 1, "id" to 1, "title" to "Service", "message" to "Book it", "name" to "service")}],
        "/api/reminder/": [{"id": 1, "reminder_type": 1, "time_offset": 60, "enabled": true}]}"""
) {

    @Test
    fun inboxAndSubscriptions() = call {
        with(inboxModule) {
            val types = getMessageTypes(page = 2, pageSize = 1)
            assertEquals("page_size=1&page=2", lastQuery())
            assertEquals(3 to 1, types.count to types.results.size)
            assertEquals(2, getMessages(pageSize = 10, page = 1).results.size)
            readMessage(5)
            archiveMessage(5)
            restoreMessage(5)
            deleteMessage(5)
            assertEquals(listOf("read", "archive", "restore", "delete").map { "/api/user/message/5/$it/" },
                backend.requests().takeLast(4).map { it.uri().substringAfter(backend.baseUrl()) })

            assertEquals(listOf(false), updateSubscriptions(listOf(Subscription(2, 1, false))).map { it.subscribed })
            assertEquals(listOf(true, false), getSubscriptions().results.map { it.subscribed })
        }
    }

    @Test
    fun feedback() = call {
        with(feedbackModule) {
            val issue = Issue(category = Category.OTHER, description = "Wrong route", trip = 12).apply { addImage("image/jpeg", byteArrayOf(1, 2, 3)) }
            assertEquals("Wrong route", createFeedbackIssue(issue).description)
            assertTrue(lastBody(), lastBody().contains(""""images":[{"image":"data:image/jpeg;base64,AQID"}]"""))
            assertEquals(listOf("Wrong route"), getFeedbackIssues(id = 12).map { it.description })

            assertEquals(2, getFeedbackIssueTypes().size)
            // the search term goes out as search, the filter as the slug
            getFeedbackIssueTypes(search = "brake", filter = "alerts")
            assertEquals("slug=alerts&search=brake&page_size=20", lastQuery())
            assertEquals(1, getTripMessages().count)
        }
    }

    @Test
    fun reminders() = call {
        with(remindersModule) {
            assertEquals(listOf("Service"), getReminderTypes().map { it.title })
            assertEquals("service", getReminderType(1).name)
            val created = createReminder(Reminder(reminderType = 1, timeOffset = 30, enabled = true))
            assertEquals(2L, created.id)
            updateReminder(created.copy(enabled = false))
            assertEquals(false, getReminder(2).enabled)
            deleteReminder(1)
            assertEquals(listOf(2L), getReminders().map { it.id })
            // a reminder that is gone is a client error carrying the server's answer
            val gone = runCatching { getReminder(1) }.exceptionOrNull()
            assertTrue(gone is LocalizedClientRequestException && gone.message == """{"detail":"Not found."}""")
        }
    }
}
