package eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule

import kotlinx.serialization.Serializable

@Serializable
class PhotoCollection
