/*
 * Holds a trip's raw, processed and matched coordinate sets and converts them, singly or as lists,
 * to and from JSON using the default kotlinx Json instance. Each set bundles optional lists of
 * points, alerts and events, and the nested details class has the same four conversion helpers as
 * its outer class.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class TripCoordinates(
    val raw: TripCoordinatesDetails? = null,
    val processed: TripCoordinatesDetails? = null,
    val matched: TripCoordinatesDetails? = null
) {
    fun toJsonString(): String {
        return Json.encodeToString<TripCoordinates>(this@TripCoordinates)
    }

    companion object {
        fun fromJsonString(jsonString: String): TripCoordinates {
            // The default Json configuration throws a SerializationException on malformed input or
            // on a key it does not know, rather than returning null.
            return Json.decodeFromString<TripCoordinates>(jsonString)
        }
        fun jsonStringToList(list: String): List<TripCoordinates> {
            // The input must be a top-level JSON array, and an empty array decodes to an empty
            // list.
            return Json.decodeFromString(ListSerializer(TripCoordinates.serializer()), list)
        }

        fun listToJsonString(list: List<TripCoordinates>): String {
            return Json.encodeToString(ListSerializer(TripCoordinates.serializer()), list)
        }
    }

    @Serializable
    data class TripCoordinatesDetails(
        val points: List<MapPoint>? = null,
        val alerts: List<AlertPoint>? = null,
        val events: List<TripEvent>? = null,
    ) {
        fun toJsonString(): String {
            return Json.encodeToString(TripCoordinates.TripCoordinatesDetails.serializer(),
                this@TripCoordinatesDetails
            )
        }


        companion object {
            fun fromJsonString(jsonString: String): TripCoordinatesDetails {
                return Json.decodeFromString(
                    TripCoordinates.TripCoordinatesDetails.serializer(),
                    jsonString
                )
            }
            fun jsonStringToList(list: String): List<TripCoordinatesDetails> {
                return Json.decodeFromString(ListSerializer(TripCoordinates.TripCoordinatesDetails.serializer()), list)
            }

            fun listToJsonString(list: List<TripCoordinatesDetails>): String {
                return Json.encodeToString(ListSerializer(TripCoordinates.TripCoordinatesDetails.serializer()), list)
            }
        }
    }
}
