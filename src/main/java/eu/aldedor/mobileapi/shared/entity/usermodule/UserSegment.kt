/*
 * Converts a user's segment-id record to and from JSON, either singly or as a JSON array, using
 * the default Json settings. Text from toJsonString or listToJsonString reads back through
 * fromJsonString or jsonStringToList.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class UserSegment(
    val user: Long? = null,
    var segments: List<Int>? = null,
) {

    /**
     * Properties still null are left out of the output, because the default Json does not encode
     * default values.
     */
    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }


    companion object {
        /**
         * Missing keys decode to null; unknown keys or malformed text throw
         * SerializationException.
         */
        fun fromJsonString(jsonString: String): UserSegment {
            return Json.decodeFromString(serializer(), jsonString)
        }


        fun jsonStringToList(list: String): List<UserSegment> {
            return Json.decodeFromString(
                ListSerializer(UserSegment.serializer()),
                list
            )
        }


        fun listToJsonString(list: List<UserSegment>): String {
            return Json.encodeToString(ListSerializer(UserSegment.serializer()), list)
        }

    }
}
