/*
 * Models a trip feedback issue and converts it to and from JSON with the default
 * kotlinx.serialization Json. addImage turns raw bytes into data URI strings held in IssueImage
 * entries, and the companion handles single issues and lists.
 */
package eu.aldedor.mobileapi.shared.entity.feedbackmodule

import io.ktor.util.InternalAPI
import io.ktor.util.encodeBase64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class Issue(
    @SerialName("issue_id")
    val issueId: Long? = null,
    var  category: Category? = null,
    var description: String? = null,
    val trip: Long? = null,
    var images: MutableList<IssueImage>? = null,
    @SerialName("issue_types")
    val issueTypes: List<IssueType>? = null,
    val status: String? = null
) {
    @OptIn(InternalAPI::class)
    fun addImage(mimeType: String?, imageData: ByteArray) {
        // The list starts as null, so it is created on the first image. For example, mime
        // "image/png" with bytes 1,2,3 is stored as "data:image/png;base64,AQID".
        if (images == null) {
            images = ArrayList()
        }
        // Stored as a data URI with base64-encoded content
        images?.add(IssueImage("data:"+mimeType+";base64,"+ imageData.encodeBase64()))
    }

    fun toJsonString(): String {
        // The default Json leaves out properties that still equal their null defaults.
        return Json.encodeToString(this)
    }

    companion object {
        /**
         * An unknown key or malformed JSON throws a SerializationException.
         */
        fun fromJsonString(jsonString: String): Issue {
            return Json.decodeFromString(jsonString)
        }

        fun jsonStringToList(list: String): List<Issue> {
            return Json.decodeFromString<List<Issue>>(list)
        }

        fun listToJsonString(list: List<Issue>): String {
            return Json.encodeToString(list)
        }
    }
}
