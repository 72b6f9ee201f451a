/*
 * Maps a news item to and from JSON with snake_case keys, converting single items or lists through
 * the default Json instance. Output from toJsonString or listToJsonString decodes back with the
 * matching companion function.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * No constructor parameter has a default, so the default Json requires every key in the input,
 * even for nullable fields, which accept an explicit null; only news_id must be non-null.
 */
@Serializable
data class News(
    @SerialName("news_id") val newsId: Int,
    val title: String?,
    @SerialName("main_text") val mainText: String?,
    @SerialName("lead_text") val leadText: String?,
    @SerialName("epoch_created") val createdAt: Double?,
    val link: String?,
    @SerialName("deep_link") val deepLink: String?,
    @SerialName("date_created") val dateCreated: String?,
    @SerialName("publish_at") val publishedAt: String?,
    @SerialName("header_image") val headerImage: String?,
    val attachment: String?,
    @SerialName("is_visible_outside_segment") val isVisibleOutsideSegment: Boolean?,
    val category: String?,
    val segment: Int?,
    @SerialName("is_shareable") val isShareable: Boolean?,
    @SerialName("share_description") val shareDescription: String?,
    @SerialName("share_image") val shareImage: String?,
    @SerialName("action_type") val actionType: String?,
    @SerialName("action_parameter") val actionParameter: String?,
    @SerialName("action_button_label") val actionButtonLabel: String?,
    @SerialName("user_news") val userNews: List<UserNews>?,
) {
    fun toJsonString(): String {
        // Under the default configuration, null properties are written as explicit JSON nulls.
        return Json.encodeToString(this)
    }

    companion object {
        fun fromJsonString(jsonString: String): News {
            // Throws a SerializationException for a missing key, an unknown key or a mistyped
            // value.
            return Json.decodeFromString(jsonString)
        }

        fun jsonStringToList(list: String): List<News> {
            // Expects a top-level JSON array; an empty array yields an empty list.
            return Json.decodeFromString<List<News>>(list)
        }

        fun listToJsonString(list: List<News>): String {
            // An empty list encodes to [].
            return Json.encodeToString(list)
        }
    }
}
