package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipantDetails
import eu.aldedor.mobileapi.shared.entity.engagementmodule.News
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Ranking
import eu.aldedor.mobileapi.shared.entity.usermodule.Rank
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.coroutineScope

// Network calls that fetch a single news item, the ranking divisions, saved news,
// and the user's total rankings enriched with challenge participant details.
class _EngagementModule_ : _BaseModule_() {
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
        val rankings = httpClient.get<List<Ranking>>("$baseUrl/api/ranking/user/") {
            // Each map entry becomes one query parameter.
            for ((key, value) in params) {
                parameter(key, value)
            }
        }
        val asyncJobs = mutableListOf<Deferred<ChallengeParticipantDetails?>>()

        // coroutineScope returns only after every child started inside it completes, and if one
        // fails the rest are cancelled and the error is rethrown here.
        coroutineScope {
            rankings.loadChallengeDetails(asyncJobs)
        }

        for (job in asyncJobs) {
            // Details are paired with rankings by user id against driverId, not by list position,
            // and when several rankings share an id only the first one gets them.
            val ranking = rankings.find { it.user?.id == job.getCompleted()?.driverId }

            ranking?.details = job.getCompleted()
        }

        return rankings
    }

}
