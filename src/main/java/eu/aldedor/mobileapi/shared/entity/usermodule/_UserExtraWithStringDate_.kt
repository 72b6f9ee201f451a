package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

/**
 * The user's extra when insurance_expiry_date comes as text; see UserExtraSerializer.
 */
@Serializable
class _UserExtraWithStringDate_(
    val insurance_expiry_date: String? = null,
) : _UserExtra_()
