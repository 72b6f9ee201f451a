package eu.aldedor.mobileapi.shared.entity.referralmodule

import kotlinx.serialization.Serializable

@Serializable
class CodeReferral
