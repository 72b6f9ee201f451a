/*
 * Holds a challenge's optional distance and history counts and converts them to and from JSON,
 * singly or as a list, through the generated serializer and the default Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Both fields default to null, so absent keys decode as null, and the default Json leaves those
 * defaults out when encoding.
 */
@Serializable
data class ChallengeInitialState(
    val distance: Int? = null,
    val history: Int? = null,
) {

    companion object {
        fun fromJsonString(jsonString: String): ChallengeInitialState = Json.decodeFromString(serializer(), jsonString)
        fun jsonStringToList(list: String): List<ChallengeInitialState> = Json.decodeFromString(ListSerializer(serializer()), list)
        fun listToJsonString(list: List<ChallengeInitialState>): String = Json.encodeToString(ListSerializer(serializer()), list)
    }

    fun toJsonString(): String = Json.encodeToString(serializer(), this)
}
