/*
 * Serializable record with a single optional Int id that defaults to null.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable

@Serializable
data class VoucherCategory(
    val id: Int? = null,
)
