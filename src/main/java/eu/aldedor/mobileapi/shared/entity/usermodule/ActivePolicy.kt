/*
 * Converts active policy records to and from JSON, singly or as JSON arrays, through one generated
 * serializer and the default Json instance; policyType and policyNumber use snake_case keys.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class ActivePolicy (
    val id : Long?=null,
    @SerialName("policy_type")
    val policyType : String?=null,
    @SerialName("policy_number")
    val policyNumber : String?=null){


    /// Serialize JSON
    fun toJsonString(): String {
        // The default Json leaves out properties still equal to their null defaults, so
        // ActivePolicy(id = 5) encodes as {"id":5}.
        return Json.encodeToString(ActivePolicy.serializer(), this)
    }

    companion object{

        fun fromJsonString(jsonString: String): ActivePolicy {
            // Absent keys decode to null, but an unknown key throws SerializationException.
            return Json.decodeFromString(ActivePolicy.serializer(), jsonString)
        }
        fun jsonStringToList(list: String): List<ActivePolicy> {
            return Json.decodeFromString(ListSerializer(ActivePolicy.serializer()), list)
        }

        fun listToJsonString(list: List<ActivePolicy>): String {
            return Json.encodeToString(ListSerializer(ActivePolicy.serializer()), list)
        }
    }

}
