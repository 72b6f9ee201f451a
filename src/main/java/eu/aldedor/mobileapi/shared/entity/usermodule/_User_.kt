/*
 * Carries the user between its wire form and the public User model. toPublic copies each field to
 * its camelCase counterpart on User, with renames such as birth to dateOfBirth and image_sm to
 * imageUrlSm, and fromPublic copies every one back, so a field added on one side must be added to
 * both methods. The extra object is read and written through UserExtraSerializer, which yields one
 * of two _UserExtra_ subclasses, and both methods pick the insurance expiry field by that
 * subclass. On the public side a numeric date is seconds in a Double, so it survives a round trip
 * only to the millisecond.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import eu.aldedor.mobileapi.shared.helper.UserExtraSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The user as the server sends and takes it. Property names mirror the snake_case wire keys, and
 * every field defaults to null so absent keys still decode. The insurance expiry date travels in
 * extra, as a number of epoch seconds or as text.
 */
@Serializable
data class _User_(
    val driver_id: Long? = null,
    val driver_token: String? = null,
    val finished_onboarding: Boolean? = null,
    val consents_not_reviewed: List<Long>? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val email: String? = null,
    val driver_contact_email: String? = null,
    val postal_number: String? = null,
    val city: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val birth: String? = null,
    val gender: Gender? = null,
    val car_license_plate: String? = null,
    val has_insurance: Boolean? = null,
    val insurance: String? = null,
    @Serializable(with = UserExtraSerializer::class)
    val extra: _UserExtra_? = null,
    val claims_ownership: Boolean? = null,
    val image_sm: String? = null,
    val image_md: String? = null,
    val image_lg: String? = null,
    val segments: List<String>? = null,
    val discount: Float? = null,
    val max_discount: Int? = null,
    val scraper_active: Boolean? = null,
    val insurance_agent_id: Long? = null,
    val unread_messages_count: Int? = null,
    val qr_token: String? = null,
    val alert_threshold: AlertThreshold? = null,
    val mobile_version: MobileVersion? = null,
    val default_vehicle_id: Long? = null,
    val cps_code: String? = null,
    val cps_contract_number: String? = null,
    val retention_mode: Boolean? = null,
    val bic: String? = null,
    val credit_institution: String? = null,
    val iban: String? = null,
    val last_discount_claim_date: String? = null,
    val plans_to_buy_a_car_soon: Boolean? = null,
) {
    /**
     * A numeric expiry date becomes insuranceExpirationDate (epoch seconds), a textual one
     * insuranceExpirationDateString; the other stays null.
     */
    fun toPublic(): User =
        User(
            driverId = driver_id,
            driverToken = driver_token,
            finishedOnboarding = finished_onboarding,
            consentsNotReviewed = consents_not_reviewed,
            firstName = first_name,
            lastName = last_name,
            email = email,
            driverContactEmail = driver_contact_email,
            postalNumber = postal_number,
            city = city,
            address = address,
            phone = phone,
            dateOfBirth = birth,
            gender = gender,
            carLicensePlate = car_license_plate,
            hasInsurance = has_insurance,
            insurance = insurance,
            insuranceExpirationDate = (extra as? _UserExtraWithInstantDate_)?.insurance_expiry_date
                ?.let { it.toEpochMilliseconds() / 1000.0 },
            insuranceExpirationDateString = (extra as? _UserExtraWithStringDate_)?.insurance_expiry_date,
            claimsOwnership = claims_ownership,
            imageUrlSm = image_sm,
            imageUrlMd = image_md,
            imageUrlLg = image_lg,
            segments = segments,
            discount = discount,
            maxDiscount = max_discount,
            scraperActive = scraper_active,
            insuranceAgentId = insurance_agent_id,
            unreadMessagesCount = unread_messages_count,
            qrToken = qr_token,
            alertThreshold = alert_threshold,
            mobileVersion = mobile_version,
            defaultVehicleId = default_vehicle_id,
            cpsCode = cps_code,
            cpsContractNumber = cps_contract_number,
            retentionMode = retention_mode,
            bic = bic,
            creditInstitution = credit_institution,
            iban = iban,
            lastDiscountClaimDate = last_discount_claim_date,
            plansToBuyACarSoon = plans_to_buy_a_car_soon,
        )

    // Holds the reverse mapping so it can be called as _User_.fromPublic(user) without an
    // instance. Its renames mirror those of toPublic exactly: dateOfBirth goes back to birth and
    // imageUrlSm, imageUrlMd and imageUrlLg go back to image_sm, image_md and image_lg; every
    // other field is copied unchanged.
    companion object {
        // The numeric expiry date wins when both are set; extra is left out when neither is.
        fun fromPublic(user: User): _User_ = _User_(
            driver_id = user.driverId,
            driver_token = user.driverToken,
            finished_onboarding = user.finishedOnboarding,
            consents_not_reviewed = user.consentsNotReviewed,
            first_name = user.firstName,
            last_name = user.lastName,
            email = user.email,
            driver_contact_email = user.driverContactEmail,
            postal_number = user.postalNumber,
            city = user.city,
            address = user.address,
            phone = user.phone,
            birth = user.dateOfBirth,
            gender = user.gender,
            car_license_plate = user.carLicensePlate,
            has_insurance = user.hasInsurance,
            insurance = user.insurance,
            extra = when {
                // Seconds become whole milliseconds: 1700000000.5 times 1000 gives
                // 1700000000500.0, and toLong drops any fraction left, so precision finer than a
                // millisecond is lost. toPublic turns that Instant back into 1700000000.5 by
                // dividing the milliseconds by 1000.0. A User built by toPublic has at most one of
                // the two dates set, so the order of these branches matters only for values built
                // elsewhere.
                user.insuranceExpirationDate != null -> _UserExtraWithInstantDate_(
                    Instant.fromEpochMilliseconds((user.insuranceExpirationDate * 1000).toLong())
                )
                // The text goes back through the string subclass unparsed and unchanged, so
                // whatever form the server sent is kept exactly.
                user.insuranceExpirationDateString != null -> _UserExtraWithStringDate_(user.insuranceExpirationDateString)
                else -> null
            },
            claims_ownership = user.claimsOwnership,
            image_sm = user.imageUrlSm,
            image_md = user.imageUrlMd,
            image_lg = user.imageUrlLg,
            segments = user.segments,
            discount = user.discount,
            max_discount = user.maxDiscount,
            scraper_active = user.scraperActive,
            insurance_agent_id = user.insuranceAgentId,
            unread_messages_count = user.unreadMessagesCount,
            qr_token = user.qrToken,
            alert_threshold = user.alertThreshold,
            mobile_version = user.mobileVersion,
            default_vehicle_id = user.defaultVehicleId,
            cps_code = user.cpsCode,
            cps_contract_number = user.cpsContractNumber,
            retention_mode = user.retentionMode,
            bic = user.bic,
            credit_institution = user.creditInstitution,
            iban = user.iban,
            last_discount_claim_date = user.lastDiscountClaimDate,
            plans_to_buy_a_car_soon = user.plansToBuyACarSoon,
        )
    }
}
