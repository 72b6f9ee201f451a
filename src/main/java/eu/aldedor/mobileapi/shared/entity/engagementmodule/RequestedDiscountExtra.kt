/*
 * Holds an optional discount value and an optional list of discount entries, and converts them to
 * and from JSON through the default Json instance, either as one object or as an array.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class RequestedDiscountExtra(
    @SerialName("discount_value")
    val discountValue: Int? = null,
    val discounts: List<RequestedDiscountExtraDiscount>? = null,
) {
    fun toJsonString(): String {
        // Fields still null are left out of the output, because the default Json instance does not
        // encode default values.
        val json = Json.encodeToString(serializer(), this)
        return json
    }

    companion object {
        fun fromJsonString(jsonString: String): RequestedDiscountExtra {
            // Throws on malformed JSON or on keys not declared here, since the default Json
            // instance does not ignore unknown keys.
            return Json.decodeFromString(serializer(), jsonString)
        }
        fun jsonStringToList(list: String): List<RequestedDiscountExtra> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }
        fun listToJsonString(list: List<RequestedDiscountExtra>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
