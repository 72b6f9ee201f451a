package eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule

import kotlinx.serialization.Serializable

/**
 * The signed address a photo is uploaded to; the part before its query string is where the file
 * then stays.
 */
@Serializable
data class UploadUrl(
    val url: String,
)
