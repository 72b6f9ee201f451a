/*
 * Wraps one image string, which Issue.addImage fills with a base64 data URI, and converts it to
 * and from JSON, alone or as a list.
 */
package eu.aldedor.mobileapi.shared.entity.feedbackmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class IssueImage(var image: String?) {

    fun toJsonString(): String {
        return Json.encodeToString(this)
    }

    companion object {
        fun fromJsonString(jsonString: String): IssueImage {
            // The default Json is used, so malformed JSON or unknown keys throw a
            // SerializationException.
            return Json.decodeFromString(jsonString)
        }

        fun jsonStringToList(list: String): List<IssueImage> {
            return Json.decodeFromString<List<IssueImage>>(list)
        }

        fun listToJsonString(list: List<IssueImage>): String {
            return Json.encodeToString(list)
        }
    }
}
