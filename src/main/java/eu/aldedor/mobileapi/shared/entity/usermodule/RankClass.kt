/*
 * Models an optional numeric range with a bounds string and round-trips one instance or a list
 * through JSON with the default kotlinx Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class RankClass(var lower: Double? = null, var upper: Double? = null, val bounds: String? = null) {
    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): RankClass {
            // Fields absent from the input stay null; unknown keys or malformed text make the
            // default Json throw.
            return Json.decodeFromString(serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<RankClass> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<RankClass>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
