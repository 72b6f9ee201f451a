/*
 * Serializable record holding only an optional Long id, null when absent.
 */
package eu.aldedor.mobileapi.shared.entity.scoringmodule

import kotlinx.serialization.Serializable

@Serializable
data class RiskCard(
    val id: Long? = null,
)
