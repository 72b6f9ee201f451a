/*
 * Wraps the reminder and reminder-type HTTP endpoints as suspend calls. Each method builds one
 * request on the inherited httpClient, with a path under _BaseModule_.baseUrl. The response is
 * read as the method's declared return type, so the server's JSON must match Reminder,
 * ReminderType or a list of them.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.remindersmodule.Reminder
import eu.aldedor.mobileapi.shared.entity.remindersmodule.ReminderType
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

/**
 * The engine configuration block is passed straight to _BaseModule_; the default empty block
 * leaves the engine settings as they are.
 */
class _RemindersModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {
	suspend fun createReminder(reminder: Reminder) : Reminder {
		return httpClient.request {
			method = HttpMethod.Post
			contentType(ContentType.Application.Json)
			url(_BaseModule_.baseUrl + "/api/reminder/")
			// The body is the reminder as a JSON object, which the JSON content type set above
			// has the client send as JSON.
			body = Json.encodeToJsonElement(reminder)
		}
	}
	suspend fun deleteReminder(id: Long): Unit {
		return httpClient.request {
			method = HttpMethod.Delete
			url(_BaseModule_.baseUrl + "/api/reminder/${id}/")
		}
	}
	suspend fun getReminder(id: Long) : Reminder {
		return httpClient.request {
			method = HttpMethod.Get
			url(_BaseModule_.baseUrl + "/api/reminder/${id}/")
		}
	}
	suspend fun getReminderType(id: Long) : ReminderType {
		return httpClient.request {
			method = HttpMethod.Get
			url(_BaseModule_.baseUrl + "/api/reminder_type/${id}/")
		}
	}
	suspend fun getReminderTypes(search: String? = null) : List<ReminderType> {
		return httpClient.request {
			method = HttpMethod.Get
			url(_BaseModule_.baseUrl + "/api/reminder_type/")
			// A null search adds no query parameter, so the full list is requested, while "abc"
			// adds ?search=abc to the URL.
			parameter("search", search)
		}
	}
	suspend fun getReminders(search: String? = null) : List<Reminder> {
		return httpClient.request {
			method = HttpMethod.Get
			url(_BaseModule_.baseUrl + "/api/reminder/")
			parameter("search", search)
		}
	}
	suspend fun updateReminder(reminder: Reminder) : Reminder {
		return httpClient.request {
			method = HttpMethod.Put
			contentType(ContentType.Application.Json)
			// The path is built from reminder.id, so only a reminder that already has its server
			// id, such as one returned by createReminder, can be updated.
			url(_BaseModule_.baseUrl + "/api/reminder/${reminder.id}/")
			body = Json.encodeToJsonElement(reminder)
		}
	}
}
