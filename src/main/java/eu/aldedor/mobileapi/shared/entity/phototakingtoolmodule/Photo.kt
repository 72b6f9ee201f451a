/*
 * Maps a photo record to and from JSON text, either singly or as a list, with SerialName giving
 * the snake_case keys the JSON uses.
 */
package eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class Photo(
    val id: Long,
    @SerialName("photo_collection")
    val photoCollection: Long,
    @SerialName("photo_type")
    val photoType: Long,
    @SerialName("user_shield")
    var userShield: Long? = null,
    var claim: Long? = null,
    val photo: String,
    @SerialName("mobile_index")
    val mobileIndex: Int?
) {

    /**
     * The default Json leaves out properties equal to their defaults, so a null userShield or
     * claim is omitted, but a null mobileIndex is still written.
     */
    fun toJsonString(): String {
        return Json.encodeToString(Photo.serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): Photo {
            // Input without a mobile_index key fails to decode, because that field has no default.
            return Json.decodeFromString(serializer(), jsonString)
        }
        fun jsonStringToList(list:String): List<Photo>{
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }
        fun listToJsonString(list:List<Photo>): String{
            return Json.encodeToString(ListSerializer(serializer()), list)
        }
    }
}
