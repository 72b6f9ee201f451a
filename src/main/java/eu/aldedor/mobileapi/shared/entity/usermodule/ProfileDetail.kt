/*
 * Wraps an optional name and converts it to and from JSON, singly or as a JSON array, with the
 * default Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class ProfileDetail(
    var name: String? = null
) {
    /**
    *  Convert this object to a JSON string.
    */
    fun toJsonString(): String{
             // A null name equals its default and is not encoded, so the result is then an empty
             // object, {}.
             return Json.encodeToString(ProfileDetail.serializer(), this)
         }


    /**
     *  Conversions between JSON strings and objects or lists of objects.
     */
    companion object {
        fun fromJsonString(jsonString: String) = Json.decodeFromString<ProfileDetail>(ProfileDetail.serializer(), jsonString)
        fun jsonStringToList(list: String): List<ProfileDetail> =  Json.decodeFromString(ListSerializer(ProfileDetail.serializer()), list)
        fun listToJsonString(list: List<ProfileDetail>): String = Json.encodeToString(ListSerializer(ProfileDetail.serializer()), list)
    }
}
