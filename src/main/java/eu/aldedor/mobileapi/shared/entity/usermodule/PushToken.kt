package eu.aldedor.mobileapi.shared.entity.usermodule

import kotlinx.serialization.Serializable

@Serializable
class PushToken
