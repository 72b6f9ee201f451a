/*
 * Serializable record holding one optional Long id, null when missing.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.Serializable

@Serializable
data class ShieldFilter(
    val id: Long? = null,
)
