/*
 * Converts a challenge participant to and from JSON with the default kotlinx Json instance,
 * mapping snake_case keys through SerialName; every field except userId is nullable and defaults
 * to null.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Decoding fails if user_id is absent, while any other missing key becomes null.
 */
@Serializable
data class ChallengeParticipant(
    @SerialName("user_id") var userId: Int,    // user_id
    @SerialName("is_rewarded") var isRewarded: Boolean? = null,              // is_rewarded
    var email: String? = null,                    // email
    @SerialName("value_description") var valueDescription: String? = null,       // value_description
    @SerialName("raw_value") var rawValue: Double? = null,
    var value: String? = null,                    // value
    @SerialName("image_sm") var imageSm: String? = null,                  // image_sm
    @SerialName("team_id") var teamId: Int? = null,                     // team_id
    @SerialName("team_name") var teamName: String? = null,                   // team_name
    @SerialName("first_name") var firstName: String? = null,                  // first_name
    @SerialName("last_name") var lastName: String? = null,                   // last_name
    @SerialName("mobile_retention_mode") var mobileRetentionMode: Boolean? = null,      // mobile_retention_mode
    @SerialName("facebook_id") var facebookId: String? = null,                // facebook_id
    var rank: Int? = null,                   // rank
    var details: ChallengeParticipantDetails? = null       // details
) {
    /**
     * The default Json leaves out properties still equal to their defaults, so null fields are
     * omitted rather than written as null.
     */
    fun toJsonString(): String {
        return Json.encodeToString<ChallengeParticipant>(this)
    }

    companion object {
        /**
         * Throws SerializationException on malformed input or on keys not declared here, because
         * the default Json does not ignore unknown keys.
         */
        fun fromJsonString(jsonString: String): ChallengeParticipant {
            return Json.decodeFromString<ChallengeParticipant>(jsonString)
        }

        /**
         * Expects a top-level JSON array and decodes each element by the same rules as
         * fromJsonString.
         */
        fun jsonStringToList(list: String): List<ChallengeParticipant> {
            return Json.decodeFromString<List<ChallengeParticipant>>(list)
        }

        /**
         * An empty list encodes to [].
         */
        fun listToJsonString(list: List<ChallengeParticipant>) : String {
            return Json.encodeToString<List<ChallengeParticipant>>(list)
        }
    }
}
