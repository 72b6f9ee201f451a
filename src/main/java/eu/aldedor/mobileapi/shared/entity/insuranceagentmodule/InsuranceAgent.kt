package eu.aldedor.mobileapi.shared.entity.insuranceagentmodule

import kotlinx.serialization.Serializable

/**
 * id is also what pairing takes as the agent's code.
 */
@Serializable
data class InsuranceAgent(
    val id: String? = null,
)
