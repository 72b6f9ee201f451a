package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipantDetails
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Ranking
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Voucher
import eu.aldedor.mobileapi.shared.entity.engagementmodule.VoucherCategory

import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

public class _EngagementModule_(
    httpClientEngineFactory: HttpClientEngineFactory<*>,
    baseUrl: String,
    bearer: String,
    private val userId: Long,
    debug: Boolean,
) : _BaseModule_(httpClientEngineFactory, baseUrl, bearer, debug) {
    // Challenge

    private val challengeModule: ChallengeModule = ChallengeModule(
        httpClientEngineFactory = httpClientEngineFactory,
        baseUrl = baseUrl,
        bearer = bearer,
        debug = debug,
    )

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
        val rankings: List<Ranking> = this.httpClient
            .post("$baseUrl/api/ranking/user/get_adjacent/") {
                parameter("user_id", userId)
            }

        val chunks: MutableList<Deferred<ChallengeParticipantDetails?>> = mutableListOf()
        // Returns only after every async child finishes; if one fetch throws, the others are
        // cancelled and the exception propagates from this call.
        coroutineScope {
            rankings.forEach {
                // Only rankings with a user id and a "challenge" play group get details; the null
                // checks also let playGroup.id be read directly below.
                if (it.user?.id == null || it.playGroup?.type != "challenge") {
                    return@forEach
                }

                chunks.add(
                    async {
                        // Every fetch passes the module's own userId as driverId, not the userId
                        // parameter.
                        challengeModule.getChallengeParticipationDetails(
                            challengeId = it.playGroup.id,
                            driverId = this@_EngagementModule_.userId,
                        )
                    }
                )
            }
        }

        // Every deferred has completed once coroutineScope returns
        chunks.forEach { chunk ->
            val details: ChallengeParticipantDetails? = chunk.getCompleted()
            // Each result goes to the first ranking whose user id equals the returned driverId; a
            // later chunk matching the same ranking overwrites an earlier one.
            rankings.find { it.user?.id == details?.driverId }.apply {
                this?.details = details
            }
        }

        return rankings
    }
}
