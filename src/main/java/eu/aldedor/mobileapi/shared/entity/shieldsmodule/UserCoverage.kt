/*
 * Serializable record of optional fields, all defaulting to null; user_shield, starts_at, ends_at
 * and variable_amount map from snake_case keys. starts_at and ends_at are kept as raw strings and
 * are not parsed into dates.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserCoverage(
    val id: Long? = null,
    @SerialName("user_shield") val userShield: Long? = null,
    val coverage: Long? = null,
    val order: Long? = null,
    @SerialName("starts_at") val startsAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    @SerialName("variable_amount") val variableAmount: Double? = null,
)
