package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.feedbackmodule.Category
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.Issue
import eu.aldedor.mobileapi.shared.entity.inboxmodule.Subscription
import eu.aldedor.mobileapi.shared.entity.remindersmodule.Reminder
import eu.aldedor.mobileapi.shared.network.LocalizedClientRequestException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Inbox and subscriptions, feedback, reminders. */
class InboxJobsTest : JobsAgainstStandIn(
    """{"/api/message_types/": {"results": [{"id": 1, "name": "News"}, {"id": 2, "name": "Offers"}, {"id": 3, "name": "Trips"}]},
        "/api/user/message/": {"results": [{"id": 5, "title": "Welcome", "read": false}, {"id": 6, "title": "Your week", "read": true}]},
        "/api/message_types/subscriptions/": {"results": [{"message_type_id": 1, "user_id": 1, "subscribed": true},
            {"message_type_id": 2, "user_id": 1, "subscribed": true}]},
        "/api/feedback/issues/": {"results": [{"issue_id": 1, "category": "trip_start", "description": "Late", "trip": 3, "status": "open"}]},
        "/api/feedback/issue_types/": {"results": [{"slug": "gps", "parent_slug": null, "name": "GPS"}, {"slug": "gps_gap", "parent_slug": "gps", "name": "Gap in the route"}]},
        "/api/feedback/trip_messages/": {"results": [{"trip": 3, "text": "Was this trip yours?"}]},
        "/api/reminder_type/": [{"reminder_type_id": 7, "id": 1, "title": "Service", "message": "Book it", "name": "service", "remind_before_event": true, "remind_after_event": false, "icon": "wrench"}],
        "/api/reminder/": [{"id": 1, "reminder_type": 1, "time_offset": 60, "enabled": true}]}"""
) {

    @Test
    fun inboxAndSubscriptions() = call {
        with(inboxModule) {
            // With page size 1, page 2 of the three message types holds id 2.
            val types = getMessageTypes(page = 2, pageSize = 1)
            // The query puts page_size before page.
            assertEquals("page_size=1&page=2", lastQuery())
            // count is the total of all types (3), while results holds only this page.
            assertEquals(3 to 1, types.count to types.results.size)
            // The first message is id 5; all four actions below use it.
            val message = getMessages(pageSize = 10, page = 1).results.first()
            readMessage(message.id!!)
            archiveMessage(message.id!!)
            restoreMessage(message.id!!)
            deleteMessage(message.id!!)
            // The four actions hit read, archive, restore and delete under message 5, in call
            // order.
            assertEquals(listOf("read", "archive", "restore", "delete").map { "/api/user/message/5/$it/" },
                backend.requests().takeLast(4).map { it.uri().substringAfter(backend.baseUrl()) })

            // unsubscribes from the message type listed above (id 2)
            assertEquals(listOf(false), updateSubscriptions(listOf(Subscription(types.results.first().id!!, 1, false))).map { it.subscribed })
            // After the update, type 1 stays subscribed and type 2 reads false, so the update
            // replaced the entry for type 2.
            assertEquals(listOf(true, false), getSubscriptions().results.map { it.subscribed })
        }
    }

    @Test
    fun feedback() = call {
        with(feedbackModule) {
            // addImage attaches bytes with their MIME type; the body below shows them sent as a
            // data URL.
            val issue = Issue(category = Category.OTHER, description = "Wrong route", trip = 12).apply { addImage("image/jpeg", byteArrayOf(1, 2, 3)) }
            assertEquals("Wrong route", createFeedbackIssue(issue).description)
            // lastBody is the assertion message, so a failing run prints the whole body.
            assertTrue(lastBody(), lastBody().contains(""""images":[{"image":"data:image/jpeg;base64,AQID"}]"""))
            // Only the issue just created comes back; the seeded issue for trip 3 is not among the
            // results.
            assertEquals(listOf("Wrong route"), getFeedbackIssues(id = 12).map { it.description })

            // The last issue type is gps_gap, whose parent is gps.
            val type = getFeedbackIssueTypes().last()
            createFeedbackIssue(Issue(category = Category.MAP_MATCHING, trip = 12, issueTypes = listOf(type)))
            // An issue type is sent as slug and parent_slug only; its name is left out.
            assertTrue(lastBody(), lastBody().contains(""""issue_types":[{"slug":"gps_gap","parent_slug":"gps"}]"""))
            // the search term goes out as search, the filter as the slug
            getFeedbackIssueTypes(search = "brake", filter = "alerts")
            // The query order is slug, search, then page_size, which defaults to 20.
            assertEquals("slug=alerts&search=brake&page_size=20", lastQuery())
            assertEquals(1, getTripMessages().count)
        }
    }

    @Test
    fun reminders() = call {
        with(remindersModule) {
            // The first reminder type has id 1, and getReminderType looks it up by that id.
            val type = getReminderTypes().first()
            assertEquals("service", getReminderType(type.id).name)
            val created = createReminder(Reminder(reminderType = type.id, timeOffset = 30, enabled = true))
            // The new reminder gets id 2, after the seeded 1, and keeps reminder type 1.
            assertEquals(2L to 1L, created.id to created.reminderType)
            updateReminder(created.copy(enabled = false))
            // Reading the reminder back shows the update was stored.
            assertEquals(false, getReminder(created.id!!).enabled)
            deleteReminder(getReminders().first().id!!)
            // Deleting the first reminder, the seeded id 1, leaves only id 2.
            assertEquals(listOf(2L), getReminders().map { it.id })
            // a reminder that is gone is a client error carrying the server's answer
            val gone = runCatching { getReminder(1) }.exceptionOrNull()
            // The exception message is the server's JSON body itself.
            assertTrue(gone is LocalizedClientRequestException && gone.message == """{"detail":"Not found."}""")
        }
    }
}
