package eu.aldedor.mobileapi.shared.entity.usermodule

import eu.aldedor.mobileapi.shared.helper.EpochSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The user's extra when insurance_expiry_date comes as a number of seconds since the epoch; see
 * UserExtraSerializer.
 */
@Serializable
class _UserExtraWithInstantDate_(
    @Serializable(with = EpochSerializer::class)
    val insurance_expiry_date: Instant? = null,
) : _UserExtra_()
