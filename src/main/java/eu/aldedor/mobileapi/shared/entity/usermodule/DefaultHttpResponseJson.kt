package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

/**
 * The plain {"detail": "..."} body the server answers with.
 */
@Serializable
data class DefaultHttpResponseJson(
    val detail: String,
)
