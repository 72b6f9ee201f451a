/*
 * Carries a challenge participant's identity, weekly score and nested profile and vehicle data,
 * and converts it between objects and JSON, singly or as a list, using the default Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Only driverId has no default, so decoding fails when driver_id is missing; other absent keys
 * become null, and snake_case names map to the properties.
 */
@Serializable
data class ChallengeParticipantDetails(
    @SerialName("driver_id")
    var driverId: Int,
    @SerialName("first_name")
    var firstName: String? = null,
    @SerialName("last_name")
    var lastName: String? = null,
    @SerialName("image_sm")
    var imageSm: String? = null,
    @SerialName("facebook_id")
    var facebookId: String? = null,
    @SerialName("weekly_score")
    var weeklyScore: Double? = null,

    var profile: ChallengeParticipantDetailsProfile? = null,
    var vehicles: List<ChallengeParticipantDetailsVehicle>? = null
) {

    companion object {
        fun fromJsonString(jsonString: String): ChallengeParticipantDetails = Json.decodeFromString(serializer(), jsonString)
        /**
         * The list is read as a top-level JSON array, for example [{"driver_id":1}].
         */
        fun jsonStringToList(list: String): List<ChallengeParticipantDetails> = Json.decodeFromString(ListSerializer(serializer()), list)
        fun listToJsonString(list: List<ChallengeParticipantDetails>): String = Json.encodeToString(ListSerializer(serializer()), list)
    }

    fun toJsonString(): String = Json.encodeToString(serializer(), this)
}
