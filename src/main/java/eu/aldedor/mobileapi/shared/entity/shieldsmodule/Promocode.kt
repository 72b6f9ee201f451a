/*
 * Wraps one code string as a serializable value and converts it, singly or as a list, to and from
 * JSON text with the default Json settings.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class Promocode(val code: String) {
    fun toJsonString(): String {
        return Json.encodeToString(this)
    }

    companion object {
        /**
         * Throws a serialization exception on malformed JSON, a missing code field or any unknown
         * key.
         */
        fun fromJsonString(jsonString: String): Promocode {
            return Json.decodeFromString(jsonString)
        }

        fun listToJsonString(list: List<Promocode>): String {
            return Json.encodeToString(list)
        }

        fun jsonStringToList(list: String): List<Promocode> {
            return Json.decodeFromString(list)
        }
    }
}
