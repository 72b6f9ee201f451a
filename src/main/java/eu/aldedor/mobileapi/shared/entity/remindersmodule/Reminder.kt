/*
 * Holds one reminder setting and converts it, alone or as a list, to and from JSON through the
 * default kotlinx Json instance, with type and offset read from snake_case keys.
 */
package eu.aldedor.mobileapi.shared.entity.remindersmodule

import eu.aldedor.mobileapi.shared.entity.usermodule.User
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class Reminder(
    val id: Long? = null,
    @SerialName("reminder_type")
    var reminderType: Long,
    @SerialName("time_offset")
    var timeOffset: Long,
    var enabled: Boolean,
    var user: User? = null
) {
    companion object {
        fun fromJsonString(jsonString: String): Reminder {
            return Json.decodeFromString(jsonString)
        }

        fun jsonStringToList(list: String): List<Reminder> {
            return Json.decodeFromString(list)
        }

        fun listToJsonString(list: List<Reminder>): String {
            return Json.encodeToString(list)
        }
    }

    /**
     * The default Json drops properties still at their defaults, so a reminder with null id and
     * user encodes without those keys.
     */
    fun toJsonString(): String {
        return Json.encodeToString(this)
    }
}
