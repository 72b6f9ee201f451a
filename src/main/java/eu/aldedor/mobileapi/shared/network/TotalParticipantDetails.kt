/*
 * Fetches details for one participant id and returns them unchanged.
 */
package eu.aldedor.mobileapi.shared.network

internal suspend fun totalParticipantDetails(
    engagementModule: _EngagementModule_,
    participantId: Int
) = engagementModule.fetchChallengeParticipantDetails(participantId)
