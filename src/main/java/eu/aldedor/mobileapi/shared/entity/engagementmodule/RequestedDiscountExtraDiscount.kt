/*
 * Holds one discount entry with optional discount text and unlock time, and maps it to and from
 * JSON, singly or as an array, with the default Json instance.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class RequestedDiscountExtraDiscount(
    val discount: String? = null,
    @SerialName("unlocked_at")
    val unlockedAt: String? = null,
) {
    fun toJsonString(): String {
        val json = Json.encodeToString(serializer(), this)
        return json
    }

    companion object {
        fun fromJsonString(jsonString: String): RequestedDiscountExtraDiscount {
            return Json.decodeFromString(serializer(), jsonString)
        }
        fun jsonStringToList(list: String): List<RequestedDiscountExtraDiscount> {
            // The input must be a JSON array, so passing a single object fails to decode.
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }
        fun listToJsonString(list: List<RequestedDiscountExtraDiscount>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
