/*
 * Fetches scoring data over HTTP: risk cards, per-risk pentagram factors and trip scores. Each
 * suspend method sends a GET to a path under the shared base URL with the inherited httpClient and
 * returns the response as the requested type.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.scoringmodule.RiskCard
import eu.aldedor.mobileapi.shared.entity.scoringmodule.RiskFactorPentagram
import eu.aldedor.mobileapi.shared.entity.scoringmodule.TripScore

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get

/**
 * The engine configuration block goes to _BaseModule_, which supplies httpClient.
 */
class _ScoringModule_(
    block: HttpClientEngineConfig.() -> Unit = {}
) :
    _BaseModule_(block) {

    suspend fun getRiskCard(id: Long): RiskCard {
        return httpClient.get<RiskCard>("${_BaseModule_.baseUrl}/api/scoring/risks/$id/")
    }

    suspend fun getRiskCards(): List<RiskCard> {
        return httpClient.get<List<RiskCard>>("${_BaseModule_.baseUrl}/api/scoring/risks/")
    }

    suspend fun getRiskPentagram(id: Long): List<RiskFactorPentagram> {
        // Same risk id path as getRiskCard, with risk_user/ appended.
        return httpClient.get<List<RiskFactorPentagram>>("${_BaseModule_.baseUrl}/api/scoring/risks/$id/risk_user/")
    }

    suspend fun getTripScores(id: Long): TripScore {
        // Here the id selects a trip_scores entry, not a risk.
        return httpClient.get<TripScore>("${_BaseModule_.baseUrl}/api/scoring/trip_scores/$id/")
    }
}
