/*
 * Sets details on each participant of the page in place, fetching by user id one at a time.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipant
import kotlinx.coroutines.coroutineScope

internal suspend fun attachChallengeParticipantDetails(
    participants: Paged<ChallengeParticipant>,
    engagementModule: _EngagementModule_
) = coroutineScope {
    // Details are fetched one participant after another.
    participants.results.forEach {
        // A failed fetch throws out of the loop, leaving later participants unchanged.
        it.details = engagementModule.fetchChallengeParticipantDetails(it.userId)
    }
}
