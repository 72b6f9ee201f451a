/*
 * Holds a user profile as a serializable record whose fields are all nullable and default to null.
 * It converts single profiles or lists to and from JSON text through the default kotlinx Json
 * instance.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class Profile(
    // Personal Information
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var dateOfBirth: String? = null,
    var nickname: String? = null,
    var title: Title? = null,
    var genderId: Int? = null,
    var ageDivision: Generation? = null,
    var dateJoined: String? = null,
    var aboutMe: String? = null,
    var imageUrl: String? = null,
    var rankDivision: RankDivision? = null,

    // Contact Information
    var phoneNumber: String? = null,
    var street: String? = null,
    var streetNumber: String? = null,
    var city: String? = null,
    var postalCode: String? = null,
    var country: String? = null,

    // Banking Information
    var bic: String? = null,
    var creditInstitution: String? = null,
    var iban: String? = null,

    // Insurance Information
    var insurancePolicyNumber: String? = null,
    var insurancePolicyNumberEntryDate: String? = null,
) {
    /**
     * The default Json does not encode default values, so fields still null are left out and an
     * empty Profile encodes as {}.
     */
    fun toJsonString(): String = Json.encodeToString(serializer(), this)

    companion object {
        // Throws on malformed JSON or on keys not declared here, and any missing key falls back to
        // null.
        fun fromJsonString(jsonString: String): Profile {
            return Json.decodeFromString(serializer(), jsonString)
        }
        // Expects a JSON array, and the element serializer is inferred from the declared return
        // type.
        fun jsonStringToList(list: String): List<Profile> = Json.decodeFromString(list)

        // Each element is written as toJsonString would write it, wrapped in a JSON array.
        fun listToJsonString(list: List<Profile>): String = Json.encodeToString(list)
    }


}
