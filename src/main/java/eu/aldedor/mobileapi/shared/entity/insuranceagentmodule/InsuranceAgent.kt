package eu.aldedor.mobileapi.shared.entity.insuranceagentmodule

import kotlinx.serialization.Serializable

@Serializable
class InsuranceAgent
