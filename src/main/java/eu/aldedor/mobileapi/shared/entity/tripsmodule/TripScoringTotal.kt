/*
 * Holds a single score and converts it, alone or as a list, to and from JSON text through the
 * default kotlinx.serialization Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class TripScoringTotal (
    val score : Double
) {
    fun toJsonString(): String {
        return Json.encodeToString(TripScoringTotal.serializer(), this)
    }

    companion object {
        /**
         * Since score has no default, decoding throws a SerializationException when the key is
         * missing, the text is malformed, or an unknown key appears.
         */
        fun fromJsonString(jsonString : String): TripScoringTotal {
            return Json.decodeFromString(TripScoringTotal.serializer(), jsonString)
        }
        fun jsonStringToList(list : String): List<TripScoringTotal> {
            return Json.decodeFromString(ListSerializer(TripScoringTotal.serializer()), list)
        }
        fun listToJsonString(list : List<TripScoringTotal>): String {
            return Json.encodeToString(ListSerializer(TripScoringTotal.serializer()), list)
        }
    }
}
