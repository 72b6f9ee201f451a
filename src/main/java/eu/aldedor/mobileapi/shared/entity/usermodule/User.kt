package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

/**
 * The user as the SDK hands it out and caches it: one property per column of the USER table, in
 * the same order. _User_ is its wire form. Every property defaults to null.
 */
@Serializable
data class User(
    val driverId: Long? = null,
    val driverToken: String? = null,
    val finishedOnboarding: Boolean? = null,
    val consentsNotReviewed: List<Long>? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val driverContactEmail: String? = null,
    val postalNumber: String? = null,
    val city: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val dateOfBirth: String? = null,
    val gender: Gender? = null,
    val carLicensePlate: String? = null,
    val hasInsurance: Boolean? = null,
    val insurance: String? = null,
    val insuranceExpirationDate: Double? = null,
    val insuranceExpirationDateString: String? = null,
    val claimsOwnership: Boolean? = null,
    val imageUrlSm: String? = null,
    val imageUrlMd: String? = null,
    val imageUrlLg: String? = null,
    val segments: List<String>? = null,
    val discount: Float? = null,
    val maxDiscount: Int? = null,
    val scraperActive: Boolean? = null,
    val insuranceAgentId: Long? = null,
    val unreadMessagesCount: Int? = null,
    val qrToken: String? = null,
    val alertThreshold: AlertThreshold? = null,
    val mobileVersion: MobileVersion? = null,
    val defaultVehicleId: Long? = null,
    val cpsCode: String? = null,
    val cpsContractNumber: String? = null,
    val retentionMode: Boolean? = null,
    val bic: String? = null,
    val creditInstitution: String? = null,
    val iban: String? = null,
    val lastDiscountClaimDate: String? = null,
    val plansToBuyACarSoon: Boolean? = null,
)
