/*
 * Launches one concurrent details fetch per ranking user in the supplied scope and appends it to
 * the shared results list. It then returns every outcome of that list in order.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipantDetails
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Ranking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun myRankingDetails(
    scope: CoroutineScope,
    rankings: List<Ranking>,
    results: MutableList<Deferred<ChallengeParticipantDetails>>,
    engagementModule: _EngagementModule_
): List<ChallengeParticipantDetails> =
    rankings
        // Start a concurrent fetch for every ranking with a user, then wait for all of them.
        .forEach {
            // Rankings whose user or user id is null are skipped.
            it.user?.id?.let {
                results += scope.async {
                    engagementModule.fetchChallengeParticipantDetails(it)
                }
            }
        }
        .let {
            // Deferreds already present in results are also awaited and returned.
            results.awaitAll()
        }
