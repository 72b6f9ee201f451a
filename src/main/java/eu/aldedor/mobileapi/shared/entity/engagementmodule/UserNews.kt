/*
 * Models a user's tie to one news item with read, shared and saved times kept as strings,
 * converting single records and lists to and from JSON with the default Json.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class UserNews(
    @SerialName("user_news_id") val userNewsId: Int?,
    @SerialName("news") val news: Int?,
    @SerialName("read_at") val readAt: String?,
    @SerialName("shared_at") val sharedAt: String?,
    @SerialName("saved_at") val savedAt: String?
) {
    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): UserNews {
            return Json.decodeFromString(serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<UserNews> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<UserNews>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
