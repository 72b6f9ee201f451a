/*
 * Converts between the snake_case user-profile record and the camelCase public Profile model.
 * toPublic flattens the nested details and extra objects into one Profile. fromPublic rebuilds the
 * nested shape from a Profile. Fields with no Profile counterpart are dropped by toPublic and left
 * null by fromPublic, so a round trip loses them. These fields are language_code, postal_code,
 * zip_code, image_lg, image_md, image_sm, marital_status and the Boolean flags.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

@Serializable
data class _Profile_(
    val language_code: String? = null,
    val postal_code: String? = null,
    val extra: _ProfileExtra_? = null,
    val profile: _ProfileDetails_? = null,
    val image_lg: String? = null,
    val title: Title? = null,
    val image: String? = null,
    val sensing_enabled: Boolean? = null,
    val image_md: String? = null,
    val share_data: Boolean? = null,
    val image_sm: String? = null,
    val last_name: String? = null,
    val driver_obligations: Boolean? = null,
    val marital_status: ProfileDetail? = null,
    val autorec_enabled: Boolean? = null,
    val date_joined: String? = null,
    val gender: Gender? = null,
    val birth: String? = null,
    val email: String? = null,
    val zip_code: String? = null,
    val beacon_enabled: Boolean? = null,
    val phone: String? = null,
    val first_name: String? = null,
) {
    /**
     * Safe calls on profile and extra turn a missing nested object into null for each field drawn
     * from it. Names, email and birth come from the top level; nickname, address and divisions
     * come from the nested details. postalCode reads profile.postal_code, not the top-level
     * postal_code or zip_code.
     */
    fun toPublic(): Profile =
        Profile(
            firstName = first_name,
            lastName = last_name,
            nickname = profile?.nickname,
            email = email,

            genderId = gender?.genderId,
            title = title,
            phoneNumber = phone,
            imageUrl = image,

            street = profile?.street,
            streetNumber = profile?.street_number,
            city = profile?.city,
            postalCode = profile?.postal_code,
            country = profile?.country,

            dateOfBirth = birth,
            ageDivision = profile?.age_division,
            rankDivision = profile?.rank_division,
            dateJoined = date_joined,

            aboutMe = profile?.about_me,

            bic = extra?.bic,
            creditInstitution = extra?.credit_institution,
            iban = extra?.iban,
            insurancePolicyNumber = extra?.insurancePolicyNumber,
            insurancePolicyNumberEntryDate = extra?.insurancePolicyNumberEntryDate,
        )

    companion object {
        // A _ProfileDetails_ is always built, even when all its inputs are null. dateOfBirth is
        // written to both birth fields, and names to both levels. genderId is wrapped through the
        // Gender constructor only when it is non-null.
        fun fromPublic(profile: Profile): _Profile_ = _Profile_(
            first_name = profile.firstName,
            last_name = profile.lastName,
            email = profile.email,
            profile = _ProfileDetails_(
                first_name = profile.firstName,
                last_name = profile.lastName,
                nickname = profile.nickname,
                age_division = profile.ageDivision,
                about_me = profile.aboutMe,
                rank_division = profile.rankDivision,
                birth = profile.dateOfBirth,
                street = profile.street,
                street_number = profile.streetNumber,
                city = profile.city,
                postal_code = profile.postalCode,
                country = profile.country,
            ),

            title = profile.title,
            gender = profile.genderId?.let(::Gender),
            date_joined = profile.dateJoined,
            image = profile.imageUrl,
            phone = profile.phoneNumber,
            birth = profile.dateOfBirth,
            // Extra is only sent when at least one bank or policy field is set
            extra = if (
                profile.bic == null &&
                profile.creditInstitution == null &&
                profile.iban == null &&
                profile.insurancePolicyNumber == null &&
                profile.insurancePolicyNumberEntryDate == null
            ) null else _ProfileExtra_(
                bic = profile.bic,
                credit_institution = profile.creditInstitution,
                iban = profile.iban,
                insurancePolicyNumber = profile.insurancePolicyNumber,
                insurancePolicyNumberEntryDate = profile.insurancePolicyNumberEntryDate,
            )
        )
    }
}
