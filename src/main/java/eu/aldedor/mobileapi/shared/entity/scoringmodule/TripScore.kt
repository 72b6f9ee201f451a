/*
 * Serializable record with a single optional Long id defaulting to null.
 */
package eu.aldedor.mobileapi.shared.entity.scoringmodule

import kotlinx.serialization.Serializable

@Serializable
data class TripScore(
    val id: Long? = null,
)
