/*
 * Represents one training entry with its elements, and converts single entries or lists of them to
 * and from JSON text using the default kotlinx Json configuration.
 */
package eu.aldedor.mobileapi.shared.entity.homescreenmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Snake_case wire keys map to the properties through SerialName, and every property defaults to
 * null, so absent keys decode as null.
 */
@Serializable
data class Training(
    @SerialName("training_id")
    val trainingId: Long? = null,
    var title: String? = null,
    var description: String? = null,
    @SerialName("finished_description")
    var finishedDescription: String? = null,
    @SerialName("is_visible")
    var isVisible: Boolean? = null,
    val elements: List<TrainingElement>? = null,
) {
    fun toJsonString(): String? {
        return Json.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): Training {
            // Default Json throws a SerializationException on malformed text or on keys this class
            // does not declare.
            return Json.decodeFromString(serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<Training> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<Training>): String? {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
