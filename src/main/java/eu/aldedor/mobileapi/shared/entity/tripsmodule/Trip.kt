/*
 * Serializable data model for one trip: its metadata, map points, alerts, trip events, scoring and
 * CO2 data, with snake_case JSON keys mapped onto Kotlin properties. The companion and the
 * instance method convert single trips and lists to and from JSON with the default Json
 * configuration. numberOfAlertsOfType derives per-category counts from the matched alerts only.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Only id has no default, so JSON without an id fails to decode. Every other property defaults to
 * null, so partial payloads still decode. The var properties can be filled in or replaced after
 * decoding.
 */
@Serializable
data class Trip(
    val id: Long,
    @SerialName("analysis_error")
    val analysisError: Boolean? = null,
    @SerialName("analyzed_at_epoch")
    val analyzedAtEpoch: Double? = null,
    @SerialName("avg_fuel_consumption")
    val averageFuelConsumption: Double? = null,
    @SerialName("created_at_epoch")
    val createdAtEpoch: Double? = null,
    @SerialName("end_time_epoch")
    val endTimeEpoch: Double? = null,
    val filename: String? = null,
    var name: String? = null,
    @SerialName("start_time")
    var startTime: String? = null,
    @SerialName("end_time")
    var endTime: String? = null,
    val processed: Boolean? = null,
    @SerialName("start_time_epoch")
    val startTimeEpoch: Double? = null,
    val tags: List<String>? = null,
    @SerialName("user_tags")
    val userTags: List<String>? = null,
    @SerialName("data")
    val tripData: TripData? = null,
    @SerialName("road_types")
    val roadTypes: RoadTypes? = null,
    val messages: List<TripMessage>? = null,
    @SerialName("raw_points")
    var rawPoints : List<MapPoint>? = null,
    @SerialName("matched_points")
    var matchedPoints : List<MapPoint>? = null,
    @SerialName("processed_points")
    var processedPoints : List<MapPoint>? = null,
    @SerialName("raw_alerts")
    var rawAlerts : List<AlertPoint>? = null,
    @SerialName("matched_alerts")
    var matchedAlerts : List<AlertPoint>? = null,
    @SerialName("processed_alerts")
    var processedAlerts : List<AlertPoint>? = null,
    @SerialName("matched_trip_events")
    var matchedTripEvents : List<TripEvent>? = null,
    @SerialName("processed_trip_events")
    var processedTripEvents : List<TripEvent>? = null,
    val scoring: TripScoring? = null,
    @SerialName("start_locality")
    val startLocality : String? = null,
    @SerialName("end_locality")
    val endLocality : String? = null,
    @SerialName("alerts_counts")
    val alertsCounts : AlertsCounts? = null,
    val co2 : CO2? = null,
    @SerialName("event_messages")
    val eventMessages : EventMessages? = null,
    @SerialName("trip_score_id")
    val tripScoreId : Long? = null,
    @SerialName("static_map_url")
    var staticMapUrl : String? = null
) {


    // Counts only matchedAlerts, not the raw or processed alerts. Soft and hard variants both
    // count. For example, matched alerts [BRAKING_HARD, BRAKING_SOFT, ACCELERATION_HARD] with
    // BRAKING give 2. A null or empty list gives 0.
    fun numberOfAlertsOfType(type: AverageAlertType): Int {
        var count: Int = 0
        // Groups the soft and hard alert types under the average category they count toward. The
        // map is rebuilt on every call.
        val alertTypesToAlertTypeMapping: Map<AverageAlertType, List<AlertType>> = mapOf(
            AverageAlertType.ACCELERATION to listOf(AlertType.ACCELERATION_SOFT, AlertType.ACCELERATION_HARD),
            AverageAlertType.BRAKING to listOf(AlertType.BRAKING_SOFT, AlertType.BRAKING_HARD),
            AverageAlertType.CORNERING to listOf(AlertType.CORNERING_SOFT, AlertType.CORNERING_HARD)
        )
        if (matchedAlerts?.isNotEmpty() == true) {
            matchedAlerts?.forEach { alertPoint ->
                val matchedAlertTypes = alertTypesToAlertTypeMapping[type]!!
                if (matchedAlertTypes.contains(alertPoint.alertType))
                    count++
            }
        }
        return count
    }

    // The default Json does not encode default values, so properties still null are left out of
    // the output.
    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {

        /**
         * Throws a SerializationException for malformed JSON, a missing id, or keys that Trip does
         * not declare, because the default Json rejects unknown keys.
         */
        fun fromJsonString(jsonString: String): Trip {
            return Json.decodeFromString(Trip.serializer(), jsonString)
        }

        /**
         * Expects a top-level JSON array, where each element follows the same rules as
         * fromJsonString.
         */
        fun jsonStringToList(list: String): List<Trip> {
            return Json.decodeFromString(ListSerializer(Trip.serializer()), list)
        }

        /**
         * The inverse of jsonStringToList, producing a JSON array.
         */
        fun listToJsonString(list: List<Trip>): String {
            return Json.encodeToString(ListSerializer(Trip.serializer()), list)
        }

    }

}
