/*
 * Pairs a division name with a nested RankClass range and a ProfileDetail, and turns one instance
 * or a list into JSON and back with the default Json, which also handles the nested objects.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class RankDivision(var name: String? = null, var rankDivisionDescription: RankClass? = null, internal val rank: ProfileDetail? = null) {
    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): RankDivision {
            return Json.decodeFromString(serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<RankDivision> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<RankDivision>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
