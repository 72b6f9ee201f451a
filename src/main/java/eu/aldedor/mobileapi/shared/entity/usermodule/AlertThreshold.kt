/*
 * Carries required acceleration, braking and cornering thresholds and converts them, singly or as
 * lists, to and from JSON with the default Json instance under snake_case keys.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class AlertThreshold (
    @SerialName("acceleration_threshold")
    val accelerationThreshold: Long,
    @SerialName("braking_threshold")
    val brakingThreshold: Long,
    @SerialName("cornering_threshold")
    val corneringThreshold: Long,
){


    /// Serialize JSON
    fun toJsonString(): String {
        // All three thresholds have no default, so each is always written as a JSON number.
        return Json.encodeToString(AlertThreshold.serializer(), this)
    }

    companion object{

        fun fromJsonString(jsonString: String): AlertThreshold {
            // Input that lacks any of the three keys, holds null for one of them or has an unknown
            // key throws SerializationException.
            return Json.decodeFromString(AlertThreshold.serializer(), jsonString)
        }
        fun jsonStringToList(list: String): List<AlertThreshold> {
            return Json.decodeFromString(ListSerializer(AlertThreshold.serializer()), list)
        }

        fun listToJsonString(list: List<AlertThreshold>): String {
            return Json.encodeToString(ListSerializer(AlertThreshold.serializer()), list)
        }
    }

}
