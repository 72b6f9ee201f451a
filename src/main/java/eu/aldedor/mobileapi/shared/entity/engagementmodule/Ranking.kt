/*
 * Holds one leaderboard entry decoded from JSON, with SerialName mapping its snake_case keys, and
 * companion helpers that parse or print single entries and lists through the default Json
 * instance. toChallengeParticipant reshapes an entry into the participant model, filling fields
 * the ranking lacks with fixed placeholders.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlin.math.roundToInt

@Serializable
data class Ranking(
    var user: Participant? = null,
    var score: Double? = null,
    var distance: Double? = null,
    @SerialName("user_social_auth")
    var userSocialAuth: ParticipantSocialAuth? = null,
    var rank: Int? = null,
    @SerialName("previous_rank")
    var previousRank: Int? = null,
    @SerialName("is_eligible_drive_master")
    var isEligibleDriveMaster: Boolean? = null,
    var details: ChallengeParticipantDetails? = null,
) {
    companion object {
        fun jsonStringToList(list: String): List<Ranking> {
            // The default Json configuration rejects keys not declared here, so an unexpected
            // field makes decoding throw rather than be skipped.
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<Ranking>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }

        fun fromJsonString(jsonString: String): Ranking {
            return Json.decodeFromString(serializer(), jsonString)
        }
    }

    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }

    fun toChallengeParticipant(useRealName: Boolean, extra: Int?): ChallengeParticipant {
        // Real names are shown only when useRealName is set; otherwise the nickname with an empty last name
        return ChallengeParticipant(
            user?.id ?: -1,
            false,
            null,
            "",
            0.0,
            score?.roundToInt().toString(),
            user?.imageSm,
            null,
            "",
            if (useRealName) user?.firstName else user?.nickname,
            if (useRealName) user?.lastName else "",
            false,
            userSocialAuth?.id.toString(),
            extra,
            details
        )
    }
}
