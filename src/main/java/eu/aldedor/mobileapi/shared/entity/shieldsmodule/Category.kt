/*
 * Describes a category by numeric id with optional description and slug, and converts it, or a
 * list of it, to and from JSON with the default Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class Category(
    @SerialName("category_id") val categoryId: Long,
    var description: String? = null,
    var slug: String? = null,
) {

    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {

        fun fromJsonString(jsonString: String): Category {
            return Json.decodeFromString(serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<Category> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<Category>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }

    }

}
