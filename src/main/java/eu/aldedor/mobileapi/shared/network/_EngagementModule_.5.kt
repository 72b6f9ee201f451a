package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipantDetails
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Ranking
import eu.aldedor.mobileapi.shared.entity.engagementmodule.UserNews

import io.ktor.client.request.get
import io.ktor.client.request.parameter

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope

class _EngagementModule_(): _BaseModule_() {

    /**
     * A ranking keeps its server-sent details when no loaded details object carries that user's
     * id.
     */
    suspend fun getCurrentWeekRankings():List<Ranking> {
        val url = "$baseUrl/api/ranking/current_week/user/top_three/"
        val response = getHttpClient().get<List<Ranking>>(url)

        val challengesDetails = mutableListOf<Deferred<ChallengeParticipantDetails?>>()
        // coroutineScope returns only after every coroutine started inside it has finished, so
        // getCompleted below does not throw for deferreds launched in this scope.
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
        // Each filter entry becomes one query parameter. An empty map sends none.
        val response = getHttpClient().get<List<Ranking>>(url) {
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


    suspend fun getNews():Paged<UserNews> {
        val url = "$baseUrl/api/insurance/user/news/"
        val response = getHttpClient().get<Paged<UserNews>>(url)

        return response
    }

}
