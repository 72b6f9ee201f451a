/*
 * Serializable record holding only an optional Long id, null by default.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable

@Serializable
data class Voucher(
    val id: Long? = null,
)
