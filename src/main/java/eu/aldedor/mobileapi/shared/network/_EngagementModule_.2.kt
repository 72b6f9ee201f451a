package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Badge
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Challenge
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipant
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Voucher

import io.ktor.client.request.get
import io.ktor.client.request.parameter

import kotlinx.coroutines.coroutineScope

class _EngagementModule_ : _BaseModule_() {

    // ─────────────────────────────────────────────────────
    // VOUCHER ENDPOINTS
    // ─────────────────────────────────────────────────────

    /**
     * Retrieve a list of available vouchers.
     *
     * @return Paged<Voucher> containing the list of available vouchers
     */
    suspend fun fetchAvailableVouchers(): Paged<Voucher> {
        val client = getHttpClient()
        return client.get(
            "${baseUrl}/api/users/promocode_requests/available/",
        )
    }

    // ─────────────────────────────────────────────────────
    // ACHIEVEMENT / BADGE ENDPOINTS
    // ─────────────────────────────────────────────────────

    /**
     * Retrieve the achievements list.
     *
     * @param homepageOnly Filter to homepage achievements only
     * @param ordering     Ordering string
     * @param isUnlocked   Filter by unlocked status
     * @return List<Badge>
     */
    suspend fun fetchBadges(
        homepageOnly: Boolean = false,
        ordering: String? = null,
        isUnlocked: Boolean? = null,
    ): List<Badge> {
        val client = getHttpClient()
        return client.get("${baseUrl}/api/drivers/achievements/") {
            // The homepage filter is sent only as the literal "True"; false omits the parameter
            // rather than sending a negative filter.
            if (homepageOnly) parameter("homepage", "True")
            ordering?.let { parameter("ordering", it) }
            // A null leaves the filter off. The Boolean is sent via toString, so fetchBadges(true,
            // "-date", false) yields homepage=True&ordering=-date&is_unlocked=false, with a
            // lowercase value unlike homepage.
            isUnlocked?.let { parameter("is_unlocked", it) }
        }
    }

    // ─────────────────────────────────────────────────────
    // CHALLENGE TOP LIST ENDPOINTS
    // ─────────────────────────────────────────────────────

    /**
     * Retrieve the current top list of the challenge leaderboard.
     *
     * @param challengeId     Challenge ID (required)
     * @param team            Filter by team
     * @param limit           Maximum number of results
     * @param separateRanking Whether to return separate ranking
     * @return Paged<ChallengeParticipant> containing the leaderboard entries
     */
    suspend fun fetchChallengeTopList(
        challengeId: Int,
        team: Int? = null,
        limit: Int? = null,
        separateRanking: Boolean? = null,
    ): Paged<ChallengeParticipant> {
        val client = getHttpClient()
        val paged: Paged<ChallengeParticipant> = client.get("${baseUrl}/api/challenges/top_list/") {
            // The challenge id is always sent; the other filters are added only when non-null.
            parameter("challenge", challengeId)
            team?.let { parameter("team", it) }
            // separate_ranking is only sent together with limit
            if (limit != null) {
                separateRanking?.let { parameter("separate_ranking", it) }
                parameter("limit", limit)
            }
        }
        // coroutineScope returns only after every coroutine started inside it has finished, so
        // callers get the page after the hook completes. If the hook throws, the exception
        // propagates and the fetched page is not returned.
        coroutineScope {
            onChallengeTopListFetched(paged)
        }
        return paged
    }

    // ─────────────────────────────────────────────────────
    // CHALLENGE LIST ENDPOINTS
    // ─────────────────────────────────────────────────────

    /**
     * Retrieve challenges.
     *
     * @return Paged<Challenge> containing the challenges
     */
    suspend fun fetchChallenges(): Paged<Challenge> {
        val client = getHttpClient()
        return client.get("${baseUrl}/api/challenges/")
    }
}
