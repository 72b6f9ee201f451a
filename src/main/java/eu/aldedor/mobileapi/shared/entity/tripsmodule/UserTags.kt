/*
 * Carries a user's included and excluded trip ids plus filter and plain tag lists, mapped to
 * snake_case JSON keys, with helpers that encode or decode one object or a list.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class UserTags (

    @SerialName("trip_ids")
    var tripIds: List<Int>? = null,

    @SerialName("excluded_trip_ids")
    var excludedTripIds: List<Int>? = null,

    @SerialName("filter_tags")
    var filterTags: List<String>? = null,

    var tags: List<String>? = null
) {
    fun toJsonString(): String {
        return Json.encodeToString(UserTags.serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString : String): UserTags {
            return Json.decodeFromString(UserTags.serializer(), jsonString)
        }
        fun jsonStringToList(list : String): List<UserTags> {
            return Json.decodeFromString(ListSerializer(UserTags.serializer()), list)
        }
        fun listToJsonString(list : List<UserTags>): String {
            return Json.encodeToString(ListSerializer(UserTags.serializer()), list)
        }
    }
}
