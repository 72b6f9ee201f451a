/*
 * Serializable record holding one optional Long id, null by default.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.Serializable

@Serializable
data class Coverage(
    val id: Long? = null,
)
