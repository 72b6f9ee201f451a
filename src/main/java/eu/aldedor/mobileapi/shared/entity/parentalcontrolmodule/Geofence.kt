package eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule

import kotlinx.serialization.Serializable

/**
 * id is null until the server has created the record.
 */
@Serializable
data class Geofence(
    val id: Long? = null,
)
