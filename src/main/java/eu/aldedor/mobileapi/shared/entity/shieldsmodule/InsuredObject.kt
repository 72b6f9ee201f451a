/*
 * Serializable record of an optional Long id and an optional String type, both null by default.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.Serializable

@Serializable
data class InsuredObject(
    val id: Long? = null,
    val type: String? = null,
)
