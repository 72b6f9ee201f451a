/*
 * Lists the feedback categories an Issue may carry, and each constant serializes to the snake_case
 * name given in its SerialName.
 */
package eu.aldedor.mobileapi.shared.entity.feedbackmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Category {
    /**
     * With the default Json, decoding any string not listed here fails.
     */
    @SerialName("missing_trip")
    MISSING_TRIP,
    @SerialName("trip_start")
    TRIP_START,
    @SerialName("trip_end")
    TRIP_END,
    @SerialName("map_matching")
    MAP_MATCHING,
    @SerialName("wrong_path")
    WRONG_PATH,
    @SerialName("overspeeding")
    OVERSPEEDING,
    @SerialName("alerts")
    ALERTS,
    @SerialName("other")
    OTHER
}
