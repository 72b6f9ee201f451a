/*
 * Converts an image location, a type string plus a list of coordinate numbers, to and from JSON
 * text, either singly or as a list, through the generated serializer and the default Json
 * instance.
 */
package eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class ImageLocation(
    val type: String,
    val coordinates: List<Double>
) {

    fun toJsonString(): String {
        return Json.encodeToString(ImageLocation.serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): ImageLocation {
            // Under the default Json settings, unknown keys or missing fields throw a
            // SerializationException.
            return Json.decodeFromString(serializer(), jsonString)
        }
        fun jsonStringToList(list:String): List<ImageLocation>{
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }
        fun listToJsonString(list:List<ImageLocation>): String{
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
