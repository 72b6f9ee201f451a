/*
 * Carries a profile's optional address, insurance and bank details for kotlinx.serialization;
 * every property defaults to null, so missing keys still decode.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

/**
 * Only the insurance fields rename their keys; the other properties serialize under their own
 * names.
 */
@kotlinx.serialization.Serializable
data class _ProfileExtra_(
    val street: String? = null,
    @kotlinx.serialization.SerialName("insurance_policy_number")
    var insurancePolicyNumber: String? = null,
    @kotlinx.serialization.SerialName("insurance_policy_number_entry_date")
    var insurancePolicyNumberEntryDate: String? = null,
    val has_insurance: Boolean? = null,
    val city: String? = null,
    val country: String? = null,
    val address: String? = null,
    val postal_number: String? = null,
    val street_number: String? = null,
    var bic: String? = null,
    var credit_institution: String? = null,
    var iban: String? = null,
)
