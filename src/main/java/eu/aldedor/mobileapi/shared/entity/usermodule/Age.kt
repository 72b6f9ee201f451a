/*
 * Holds an optional lower and upper age with a bounds text, and converts one value or a list of
 * them to and from JSON with the default Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// json serializable data class for age
@Serializable
data class Age(
    var lower: Int? = null,
    var upper: Int? = null,
    var bounds: String? = null
) {
    // Serialize JSON
    fun toJsonString(): String {
        // Null properties are left out, so Age(lower = 18) encodes as {"lower":18}.
        return Json.encodeToString(Age.serializer(), this)
    }

    companion object {
        // Deserialize JSON
        fun fromJsonString(jsonString: String): Age {
            return Json.decodeFromString(Age.serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<Age> {
            // The input must be a top-level JSON array, even when it holds a single age.
            return Json.decodeFromString(ListSerializer(Age.serializer()), list)
        }

        fun listToJsonString(list: List<Age>): String {
            return Json.encodeToString(ListSerializer(Age.serializer()), list)
        }
    }
}
