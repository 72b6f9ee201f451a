/*
 * Serializable record with only an optional Long id defaulting to null.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.Serializable

@Serializable
data class Shield(
    val id: Long? = null,
)
