/*
 * Models one year-month batch of discounts for a user language and converts single records or
 * lists to and from JSON with kotlinx.serialization's default Json, so unknown keys make decoding
 * throw.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class UserDiscount(
    @SerialName("user_lang") val userLang: String? = null,
    @SerialName("year") val year: Int? = null,
    @SerialName("month") val month: Int? = null,
    @SerialName("discounts") val discounts: List<Discount>? = null
){
    /**
     * Built unpadded with a fixed 0 day: year 2024 and month 3 give 2024-3-0, and a missing part
     * becomes 0.
     */
    val date: String
        get() = "${year ?: 0}-${month ?: 0}-0"

    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }


    companion object {
        fun fromJsonString(jsonString: String): UserDiscount {
            return Json.decodeFromString(serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<UserDiscount> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<UserDiscount>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
