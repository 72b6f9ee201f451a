/*
 * Fetches details for every ranked participant concurrently: TotalRankingsLambda starts one async
 * child per user id, each running TotalRankingsParticipantLambda, then awaits them all. The
 * caller-supplied results list is appended to, so entries already in it are also awaited and
 * returned.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipantDetails
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Ranking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class TotalRankingsLambda(private val rankings: List<Ranking>,
                                   private val results: MutableList<Deferred<ChallengeParticipantDetails?>>,
                                   private val engagementModule: _EngagementModule_) : suspend (CoroutineScope) -> List<ChallengeParticipantDetails?> {
    override suspend fun invoke(coroutineScope: CoroutineScope): List<ChallengeParticipantDetails?> {

        rankings.forEachIndexed { _, participant ->

            participant.user?.id?.let {
                results.add(coroutineScope.async(block = TotalRankingsParticipantLambda(engagementModule, it)))
            }

        }


        // awaitAll keeps the list's order and throws if any child fails.
        return results.awaitAll()
    }
}

/**
 * Fetches the details of one participant in the scope it runs in.
 */
internal class TotalRankingsParticipantLambda(private val engagementModule: _EngagementModule_,
                                              private val participantId: Int) : suspend (CoroutineScope) -> ChallengeParticipantDetails? {
    override suspend fun invoke(coroutineScope: CoroutineScope): ChallengeParticipantDetails? =
        totalParticipantDetails(engagementModule, participantId)
}
