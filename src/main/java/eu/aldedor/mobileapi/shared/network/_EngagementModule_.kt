/*
 * Wraps the engagement backend's REST endpoints as suspend functions on the Ktor client and base
 * URL inherited from _BaseModule_. Most methods build one URL from baseUrl, send a single request,
 * and let the client turn the response into the declared return type. The ranking methods add a
 * second step. After the ranking list arrives, they start one concurrent
 * fetchChallengeParticipantDetails per ranking that has a user id and wait for all of them in a
 * coroutineScope. They then write each result into the ranking whose user id equals the details'
 * driverId, changing the returned objects in place.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Badge
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Challenge
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipant
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipantDetails
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeReward
import eu.aldedor.mobileapi.shared.entity.engagementmodule.MembershipCard
import eu.aldedor.mobileapi.shared.entity.engagementmodule.News
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Perk
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Prize
import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromoCode
import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromocodeOrders
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Ranking
import eu.aldedor.mobileapi.shared.entity.engagementmodule.RequestedDiscount
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Scratcher
import eu.aldedor.mobileapi.shared.entity.engagementmodule.UserNews
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Voucher
import eu.aldedor.mobileapi.shared.entity.engagementmodule.VoucherCategory
import eu.aldedor.mobileapi.shared.entity.usermodule.Rank
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// HTTP calls of the engagement module: challenges, rankings, badges, vouchers, rewards and news.
class _EngagementModule_(
    block: HttpClientEngineConfig.() -> Unit = { }

) : _BaseModule_(block) {
    // Sends a GET to the user popup path for this id and deserializes the reply into
    // ChallengeParticipantDetails. loadChallengeDetails calls it once per ranking user, in
    // parallel, so it runs many times per ranking request.
    internal suspend fun fetchChallengeParticipantDetails(id: Int): ChallengeParticipantDetails {
        val url = baseUrl + "/api/mobile/user_popup/${id}/"
        val response = httpClient.request<ChallengeParticipantDetails> {
            url(url)
            method = HttpMethod.Get

        }
        return response
    }

    // Sends a PUT with no body to the contest's participate path. Typing the request as Unit
    // discards any response body, so a caller learns of failure only through an exception from the
    // client.
    suspend fun claimPrize(contestId: Int) {
        val url = baseUrl + "/api/rewards/contest/${contestId}/participate/"

        httpClient.request<Unit> {
            url(url)
            method = HttpMethod.Put
        }
    }

    // Deletion goes through a PUT to a path ending in delete/, not an HTTP DELETE, and sends no
    // body.
    suspend fun deleteVoucher(id: Int) {
        val url = baseUrl + "/api/users/promocode_requests/${id}/delete/"

        httpClient.request<Unit> {
            url(url)
            method = HttpMethod.Put
        }
    }

    // Sends a PUT with the JSON body {"can_claim_reward_id": rewardId} to the scraper path.
    // fetchRewards reads that same path with a GET.
    suspend fun didScratchReward(rewardId: Int) {
        val url = baseUrl + "/api/rewards/scraper/"

        httpClient.request<Unit> {
            url(url)
            method = HttpMethod.Put
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("can_claim_reward_id", rewardId)
            }
        }
    }

    // ─────────────────────────────────────────────────────
    // VOUCHER ENDPOINTS
    // ─────────────────────────────────────────────────────

    /**
     * Retrieve a list of available vouchers.
     *
     * @return Paged<Voucher> containing the list of available vouchers
     */
    suspend fun fetchAvailableVouchers(): Paged<Voucher> {
        val client = httpClient
        // The Paged<Voucher> type argument of get is inferred from the function's return type, and
        // that type decides how the reply is deserialized.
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
        val client = httpClient
        return client.get("${baseUrl}/api/drivers/achievements/") {
            // The flag is sent as the literal string True only when it is set. For false the
            // parameter is left out rather than sent as a false value.
            if (homepageOnly) parameter("homepage", "True")
            // A null ordering or isUnlocked adds no parameter, so the server's defaults apply.
            ordering?.let { parameter("ordering", it) }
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
        val client = httpClient
        val paged: Paged<ChallengeParticipant> = client.get("${baseUrl}/api/challenges/top_list/") {
            parameter("challenge", challengeId)
            team?.let { parameter("team", it) }
            // separate_ranking is only sent together with limit
            if (limit != null) {
                // separate_ranking is added before limit and only inside this branch. For example,
                // limit = null with separateRanking = true sends only challenge and, if given,
                // team.
                separateRanking?.let { parameter("separate_ranking", it) }
                parameter("limit", limit)
            }
        }
        // The page is handed to onChallengeTopListFetched, and the same object is returned after
        // that call completes.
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
        val client = httpClient
        return client.get("${baseUrl}/api/challenges/")
    }

    suspend fun fetchMembershipCards(
        serviceProvider: String? = null,
        status: String? = null,
        serviceProviderName: String? = null,
        searchQuery: String? = null,
        page: Int? = null,
        pageSize: Int? = null
    ): Paged<MembershipCard> {
        val client = httpClient
        val url = "$baseUrl/api/rewards/membership_card/"
        return client.get(url) {
            // Ktor's parameter adds nothing for a null value, so each unset filter is left out of
            // the query. serviceProviderName travels under the key service_provider_slug.
            parameter("service_provider", serviceProvider)
            parameter("status", status)
            parameter("service_provider_slug", serviceProviderName)
            parameter("search", searchQuery)
            parameter("page", page)
            parameter("page_size", pageSize)
        }
    }

    suspend fun fetchPrivileges(): Paged<Perk> {
        val client = httpClient
        val url = "$baseUrl/api/perks/"
        return client.get(url)
    }

    // Reads the same contest path whose participate sub-path claimPrize calls.
    suspend fun fetchPrizes(): List<Prize> {
        val client = httpClient
        val url = "$baseUrl/api/rewards/contest/"
        return client.get(url)
    }

    suspend fun fetchPromoCodes(): List<PromoCode> {
        val client = httpClient
        val url = "$baseUrl/api/promocodes/"
        return client.get(url)
    }

    // Returns one Scratcher object, not a list, from the path that didScratchReward writes to with
    // a PUT.
    suspend fun fetchRewards(): Scratcher {
        val client = httpClient
        val url = "$baseUrl/api/rewards/scraper/"
        return client.get(url)
    }

    suspend fun fetchRewardsForChallenge(challengeId: Int): List<ChallengeReward> {
        val client = httpClient
        val url = "$baseUrl/api/challenges/$challengeId/rewards/"
        return client.get(url)
    }

    suspend fun fetchUsedVouchers(): Paged<Voucher> {
        val client = httpClient
        val url = "$baseUrl/api/users/promocode_requests/used/"
        return client.get(url)
    }

    suspend fun fetchUserRanking(userId: Long): Ranking {
        val client = httpClient
        val url = "$baseUrl/api/ranking/user/$userId/"
        return client.get(url)
    }

    // Returns every category as a plain list without paging. fetchVoucherCategory fetches a single
    // one by id.
    public suspend fun fetchVoucherCategories(): List<VoucherCategory> {
        return this.httpClient
            .get("$baseUrl/api/promocode_categories/")
    }

    public suspend fun fetchVoucherCategory(categoryId: Int): VoucherCategory {
        return this.httpClient
            .get("$baseUrl/api/promocode_categories/$categoryId/")
    }

    // Fetch Vouchers

    public suspend fun fetchVouchers(): Paged<Voucher> {
        return this.httpClient
            .get("$baseUrl/api/users/promocode_requests/")
    }

    // Adjacent Ranking

    public suspend fun getAdjacentRankings(
        userId: Long,
    ): List<Ranking> {
        // user_id is sent as a query parameter of the POST, not as a body.
        val rankings: List<Ranking> = this.httpClient
            .post("$baseUrl/api/ranking/user/get_adjacent/") {
                parameter("user_id", userId)
            }

        // Collects one Deferred per ranking that has a user id, filled in by loadChallengeDetails.
        val chunks: MutableList<Deferred<ChallengeParticipantDetails?>> = mutableListOf()
        // coroutineScope returns only after every async child has finished. If one detail fetch
        // throws, the others are cancelled and this method throws instead of returning partial
        // rankings.
        coroutineScope {
            loadChallengeDetails(rankings, chunks)
        }

        // Every deferred has completed once coroutineScope returns
        chunks.forEach { chunk ->
            val details: ChallengeParticipantDetails? = chunk.getCompleted()
            // find takes the first ranking whose user id equals driverId, so when two rankings
            // share a user only the first gets details. For example, users 5 and 8 start two
            // fetches, and the reply with driverId 8 lands on the ranking for user 8.
            rankings.find { it.user?.id == details?.driverId }.apply {
                this?.details = details
            }
        }

        return rankings
    }

    suspend fun getCurrentWeekRankings():List<Ranking> {
        val url = "$baseUrl/api/ranking/current_week/user/top_three/"
        // The explicit type argument fixes the deserialization target, since response has no
        // declared type.
        val response = httpClient.get<List<Ranking>>(url)

        val challengesDetails = mutableListOf<Deferred<ChallengeParticipantDetails?>>()
        coroutineScope {
            loadChallengeDetails(response, challengesDetails)
        }

        // Attach each loaded details object to the ranking of the same driver
        challengesDetails.forEach { deferred ->
            response.find { it.user?.id == deferred.getCompleted()?.driverId }?.details = deferred.getCompleted()
        }

        return response
    }

    suspend fun getMyRankings(filter:Map<String,String>):List<Ranking> {
        val url = "$baseUrl/api/ranking/user/my_position/"
        val response = httpClient.get<List<Ranking>>(url) {
            // Every map entry becomes a query parameter as given. An empty map sends the request
            // with no filters.
            filter.forEach { (k, v) -> parameter(k, v) }
        }

        val challengesDetails = mutableListOf<Deferred<ChallengeParticipantDetails?>>()
        coroutineScope {
            loadChallengeDetails(response, challengesDetails)
        }

        // Attach each loaded details object to the ranking of the same driver
        challengesDetails.forEach { deferred ->
            response.find { it.user?.id == deferred.getCompleted()?.driverId }?.details = deferred.getCompleted()
        }

        return response
    }

    // Returns the user's news page. Single items come from getNewsById and saved items from
    // getSavedNews.
    suspend fun getNews():Paged<UserNews> {
        val url = "$baseUrl/api/insurance/user/news/"
        val response = httpClient.get<Paged<UserNews>>(url)

        return response
    }

    suspend fun getNewsById(
        id: Int
    ): News {
        return httpClient.get<News>("$baseUrl/api/insurance/news/$id/")
    }

    suspend fun getRanks(): List<Rank> {
        return httpClient.get<List<Rank>>("$baseUrl/api/rank_divisions/")
    }

    suspend fun getSavedNews(): Paged<News> {
        return httpClient.get<Paged<News>>("$baseUrl/api/insurance/news/saved/")
    }

    // The detail jobs are all finished once coroutineScope returns, so their results are read without suspending.
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun getTotalRankings(params: Map<String, String>): List<Ranking> {
        // Each key and value of params is sent as a query parameter, the same way getMyRankings
        // does it.
        val rankings = httpClient.get<List<Ranking>>("$baseUrl/api/ranking/user/") {
            for ((key, value) in params) {
                parameter(key, value)
            }
        }
        val asyncJobs = mutableListOf<Deferred<ChallengeParticipantDetails?>>()

        coroutineScope {
            // The extension form opens a nested coroutineScope of its own. Both scopes wait for
            // the detail jobs, so all of them are done before the loop below.
            rankings.loadChallengeDetails(asyncJobs)
        }

        for (job in asyncJobs) {
            // Matching is by user id against driverId, as in getAdjacentRankings, and a ranking
            // with no matching job keeps its details unchanged.
            val ranking = rankings.find { it.user?.id == job.getCompleted()?.driverId }

            ranking?.details = job.getCompleted()
        }

        return rankings
    }

    // Posts the JSON body {"team": teamId} to the challenge's join path and discards the reply.
    suspend fun joinChallenge(challengeId: Int, teamId: Int) {
    val url = "$baseUrl/api/challenges/$challengeId/join/"
    httpClient.post<Unit>(url) {
        contentType(ContentType.Application.Json)
        body = buildJsonObject {
            put("team", teamId)
        }
    }
}

    // Returns the raw HttpResponse instead of a parsed body, leaving any status check to the
    // caller.
    suspend fun markNewsRead(newsId: Int): HttpResponse{
        val url = "$baseUrl/api/insurance/user/news/$newsId/read/"
        return httpClient.post(url)
    }

    suspend fun redeemVoucher(requestId: Long, orders: PromocodeOrders?): HttpResponse {
        val url = "$baseUrl/api/users/promocode_requests/$requestId/redeem/"
        // When orders is null, the POST carries neither a content type nor a body.
        return httpClient.post(url){
            // The orders are sent as a JSON body only when present.
            orders?.let {
                contentType(ContentType.Application.Json)
                body = it
            }
        }
    }

    // Builds the discount request as a JSON object from the user's profile. The promocode category
    // is always the fixed string discount.
    suspend fun requestDiscountFor(user: User): RequestedDiscount {
            val url = "$baseUrl/api/discounts/request/"
            return httpClient.post(url) {
                contentType(ContentType.Application.Json)

                body = buildJsonObject {
                    // Every missing text field is sent as an empty string, so each key is always
                    // present in the body.
                    put("first_name", user.firstName ?: "")
                    put("last_name", user.lastName ?: "")
                    put("address", user.address ?: "")
                    put("locality", user.city ?: "")
                    put("postal_number", user.postalNumber ?: "")
                    put("email", user.email ?: "")
                    put("phone", user.phone ?: "")
                    put("promocode_category", "discount")
                    // A missing insurance expiry is sent as the number 0, while a missing birthday
                    // is sent as an empty string.
                    put("insurance_expiry_date_epoch", user.insuranceExpirationDate ?: 0)
                    put("birthday_date_epoch", user.dateOfBirth ?: "")
                }
            }
        }

    /**
     * Save membership card
     *
     * Save membership card.
     *
     * @param membershipCard
     * @return MembershipCard
     */
    suspend fun saveMembershipCard(membershipCard: MembershipCard): MembershipCard  {
        // The URL is set inside the request builder with takeFrom on _BaseModule_.baseUrl. The
        // card is sent as the JSON body, and the reply is parsed back into a MembershipCard.
        return this.httpClient.post<MembershipCard> {
            url { takeFrom(_BaseModule_.baseUrl + "/api/rewards/membership_card/")}
            contentType(ContentType.Application.Json)
            body = membershipCard
        }
    }

    suspend fun saveNews(id: Int) {
        this.httpClient.post<Unit> {
            // Sends a POST with no body; the news id is only part of the path.
            url { takeFrom(_BaseModule_.baseUrl + "/api/insurance/user/news/" + id + "/save/") }
        }
    }

    suspend fun setSeenBadges(achievements: List<Int>) {
        this.httpClient.post<Unit> {
            url { takeFrom(_BaseModule_.baseUrl + "/api/drivers/achievements/seen/") }
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // The ids go out as a JSON array, for example [3, 7] becomes
                // {"achievements":[3,7]}. An empty list sends an empty array.
                putJsonArray("achievements") {
                    achievements.forEach {
                        add(it)
                    }
                }
            }
        }
    }

    // The single id is wrapped in a one-element array, so 4 becomes {"achievements":[4]}, matching
    // the shape setSeenBadges uses.
    suspend fun setSharedBadge(achievements: Int) {
        this.httpClient.post<Unit> {
            url { takeFrom(_BaseModule_.baseUrl + "/api/drivers/achievements/shared/") }
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                putJsonArray("achievements") {
                    add(achievements)
                }
            }
        }
    }

    // Starts one details fetch per ranking that has a user id; the caller's scope waits for them.
    private fun CoroutineScope.loadChallengeDetails(
        rankings: List<Ranking>,
        results: MutableList<Deferred<ChallengeParticipantDetails?>>
    ) {
        // Rankings with no user or no user id are skipped, so results can hold fewer entries than
        // rankings. Each async job is a child of the receiver scope, which waits for it.
        rankings.forEach { ranking ->
            ranking.user?.id?.let { id ->
                results += async { fetchChallengeParticipantDetails(id) }
            }
        }
    }

    // Opens its own coroutineScope around the CoroutineScope version, so it returns only once
    // every fetch it started has completed.
    private suspend fun List<Ranking>.loadChallengeDetails(
        results: MutableList<Deferred<ChallengeParticipantDetails?>>
    ) = coroutineScope { loadChallengeDetails(this@loadChallengeDetails, results) }

    // Passes the page and this module instance on to attachChallengeParticipantDetails.
    private suspend fun onChallengeTopListFetched(paged: Paged<ChallengeParticipant>) =
        attachChallengeParticipantDetails(paged, this)
}
