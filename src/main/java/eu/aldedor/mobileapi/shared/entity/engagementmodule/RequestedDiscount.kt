/*
 * Serializable set of optional contact and discount-request fields, all defaulting to null, so any
 * of them may be left out of the JSON. Six properties take snake_case JSON names through
 * SerialName. The insurance expiry epoch is typed as a Double, so a JSON number is expected under
 * that key.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestedDiscount(
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    val address: String? = null,
    val locality: String? = null,
    @SerialName("postal_number") val postalNumber: String? = null,
    val email: String? = null,
    val phone: String? = null,
    @SerialName("promocode_category") val promocodeCategory: String? = null,
    @SerialName("insurance_expiry_date_epoch") val insuranceExpiryDateEpoch: Double? = null,
    @SerialName("birthday_date_epoch") val birthdayDateEpoch: String? = null,
)
