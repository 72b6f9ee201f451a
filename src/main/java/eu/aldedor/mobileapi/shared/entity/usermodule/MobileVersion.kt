/*
 * Carries a major, minor and patch version as Long numbers and converts it to and from JSON,
 * singly or as arrays, with the default Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class MobileVersion(
    val major: Long,
    val minor: Long,
    val patch: Long
) {
    /**
    *  Convert this object to a JSON string.
    */
    fun toJsonString(): String{
             return Json.encodeToString(MobileVersion.serializer(), this)
         }


    /**
     *  Conversions between JSON strings and objects or lists of objects.
     */
    companion object {
        /**
         * No field has a default, so input missing major, minor or patch, or holding any other
         * key, throws a SerializationException.
         */
        fun fromJsonString(jsonString: String) = Json.decodeFromString<MobileVersion>(MobileVersion.serializer(), jsonString)
        fun jsonStringToList(list: String): List<MobileVersion> =  Json.decodeFromString(ListSerializer(MobileVersion.serializer()), list)
        fun listToJsonString(list: List<MobileVersion>): String = Json.encodeToString(ListSerializer(MobileVersion.serializer()), list)
    }
}
