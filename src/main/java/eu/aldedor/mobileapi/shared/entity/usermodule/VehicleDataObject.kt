/*
 * Maps a vehicle record between Kotlin objects and JSON, either singly or as arrays, with the
 * default Json settings. The snake_case keys external_id and external_string_id map to the
 * camelCase properties.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class VehicleDataObject(
    val id: Long? = null,
    val name: String? = null,
    val slug: String? = null,
    @SerialName("external_id") val externalId: Int? = null,
    @SerialName("external_string_id") val externalStringId: String? = null
) {

    /**
     * Null properties are omitted, so a record with only a name encodes as {"name":...}.
     */
    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }


    companion object {
        fun fromJsonString(jsonString: String): VehicleDataObject {
            return Json.decodeFromString(serializer(), jsonString)
        }


        /**
         * The input must be a top-level JSON array. An object at the top level or an unknown key
         * in any element throws SerializationException.
         */
        fun jsonStringToList(list: String): List<VehicleDataObject> {
            return Json.decodeFromString(
                ListSerializer(VehicleDataObject.serializer()),
                list
            )
        }


        fun listToJsonString(list: List<VehicleDataObject>): String {
            return Json.encodeToString(ListSerializer(VehicleDataObject.serializer()), list)
        }

    }
}
