/*
 * Describes a kind of reminder, with its title and message text, and converts it to and from JSON,
 * alone or as a list, through the default kotlinx Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.remindersmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ReminderType(
    @SerialName("reminder_type_id")
    val reminderTypeId: Long,
    val id:Long,
    val title: String,
    val message: String,
    val name: String,
    @SerialName("remind_before_event")val remindBeforeEvent: Boolean? = null,
    @SerialName("remind_after_event")val remindAfterEvent: Boolean? = null
) {
    companion object {
        /**
         * Throws a SerializationException if any field without a default is missing, or if the
         * text has a key this class lacks.
         */
        fun fromJsonString(jsonString: String): ReminderType {
            return Json.decodeFromString(jsonString)
        }

        fun jsonStringToList(list: String): List<ReminderType> {
            return Json.decodeFromString(list)
        }

        fun listToJsonString(list: List<ReminderType>): String {
            return Json.encodeToString(list)
        }
    }

    fun toJsonString(): String {
        return Json.encodeToString(this)
    }
}
