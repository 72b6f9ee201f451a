/*
 * Suspending read-only access to risk cards, risk pentagrams and trip scores through
 * _ScoringModule_. Every method forwards either one id or no argument to a single api call.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.scoringmodule.RiskCard
import eu.aldedor.mobileapi.shared.entity.scoringmodule.RiskFactorPentagram
import eu.aldedor.mobileapi.shared.entity.scoringmodule.TripScore
import eu.aldedor.mobileapi.shared.network._ScoringModule_

class ScoringModule {

    private val api = _ScoringModule_()

    suspend fun getRiskCard(id: Long): RiskCard = api.getRiskCard(id)

    suspend fun getRiskCards(): List<RiskCard> = api.getRiskCards()

    suspend fun getRiskPentagram(id: Long): List<RiskFactorPentagram> = api.getRiskPentagram(id)

    /**
     * Returns a single TripScore for the id, whereas getRiskPentagram returns a list.
     */
    suspend fun getTripScores(id: Long): TripScore = api.getTripScores(id)
}
