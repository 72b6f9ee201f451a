/*
 * Serializable record with one optional Int id that defaults to null.
 */
package eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule

import kotlinx.serialization.Serializable

@Serializable
data class PhotoCollection(
    val id: Int? = null,
)
