package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.Serializable

/**
 * id is null until the server has created the record.
 */
@Serializable
data class InsuredPersonInfo(
    val id: Long? = null,
)
