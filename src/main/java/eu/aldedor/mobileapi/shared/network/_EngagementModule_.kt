package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipantDetails
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// HTTP calls of the engagement module: participant details, prize claims, voucher deletion and scratch rewards.
class _EngagementModule_(
    block: HttpClientEngineConfig.() -> Unit = { }

) : _BaseModule_(block) {


    internal suspend fun fetchChallengeParticipantDetails(id: Int): ChallengeParticipantDetails {
        val url = baseUrl + "/api/mobile/user_popup/${id}/"
        // The response body is decoded straight into ChallengeParticipantDetails.
        val response = httpClient.request<ChallengeParticipantDetails> {
            url(url)
            method = HttpMethod.Get

        }
        return response
    }


    suspend fun claimPrize(contestId: Int) {
        val url = baseUrl + "/api/rewards/contest/${contestId}/participate/"

        // Requesting Unit discards any response body; only the request itself matters.
        httpClient.request<Unit> {
            url(url)
            method = HttpMethod.Put
        }
    }


    suspend fun deleteVoucher(id: Int) {
        val url = baseUrl + "/api/users/promocode_requests/${id}/delete/"

        httpClient.request<Unit> {
            url(url)
            // Deletion uses PUT on a "/delete/" path, not the HTTP DELETE method.
            method = HttpMethod.Put
        }
    }

    suspend fun didScratchReward(rewardId: Int) {
        val url = baseUrl + "/api/rewards/scraper/"

        httpClient.request<Unit> {
            url(url)
            method = HttpMethod.Put
            contentType(ContentType.Application.Json)
            // The reward id goes in the JSON body under "can_claim_reward_id", not in the path as
            // in the other calls.
            body = buildJsonObject {
                put("can_claim_reward_id", rewardId)
            }
        }
    }
}
