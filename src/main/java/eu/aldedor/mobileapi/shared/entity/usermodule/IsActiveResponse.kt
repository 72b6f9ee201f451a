/*
 * Holds an active flag and a deletion request time, converted to and from JSON singly or as arrays
 * with the default Json instance. The JSON keys are snake_case through SerialName.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class IsActiveResponse(
    @SerialName("is_active")
    var isActive: Boolean? = null,
    @SerialName("deletion_requested_at")
    var deletionRequestedAt: String? = null
) {
    /**
    *  Convert this object to a JSON string.
    */
    fun toJsonString(): String{
             // Default Json skips properties equal to their defaults, so a field still null is
             // left out rather than written as null.
             return Json.encodeToString(IsActiveResponse.serializer(), this)
         }


    /**
     *  Conversions between JSON strings and objects or lists of objects.
     */
    companion object {
        fun fromJsonString(jsonString: String) = Json.decodeFromString<IsActiveResponse>(IsActiveResponse.serializer(), jsonString)
        fun jsonStringToList(list: String): List<IsActiveResponse> =  Json.decodeFromString(ListSerializer(IsActiveResponse.serializer()), list)
        fun listToJsonString(list: List<IsActiveResponse>): String = Json.encodeToString(ListSerializer(IsActiveResponse.serializer()), list)
    }
}
