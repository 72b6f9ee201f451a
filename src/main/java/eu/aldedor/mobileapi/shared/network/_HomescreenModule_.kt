/*
 * Wraps the home-screen HTTP endpoints for trainings, global notifications, news, stats and
 * scores. Every method follows the same path: it builds a fresh request, points it at a path under
 * the shared base URL, adds any query parameters and runs it with the inherited client. Ktor's
 * receive then returns either the raw HttpResponse or the body read as the declared return type.
 * Apart from the inherited client and the base URL, the methods share no state, so they need no
 * call order, but as suspend functions they must run inside a coroutine.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.News
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.GlobalNotification
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.Score
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.Stats
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.Training
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

/**
 * The engine-configuration lambda is only passed on to _BaseModule_, which holds the client that
 * every method here reads.
 */
public class _HomescreenModule_(
    block: HttpClientEngineConfig.() -> Unit = {},
) : _BaseModule_(block) {
    // Returns the raw response with no body parsing, so the caller has to interpret the status.
    // For example, trainingId 42 posts to {baseUrl}/api/training/42/activate/.
    public suspend fun activateTraining(
        trainingId: Long,
    ): HttpResponse {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/training/${trainingId}/activate/"
        val __request = HttpRequestBuilder()
        // This placeholder URL is fully replaced by takeFrom below. Only the endpoint URL decides
        // where the request goes.
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Post
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)

        // The generic receive picks its target type from the function's return type, HttpResponse
        // here.
        return HttpStatement(__request, httpClient).receive()
    }

    // The three training-list methods hit the same path and differ only in the status query value.
    public suspend fun getActiveTrainings(): List<Training> {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/training/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)
        // Produces {baseUrl}/api/training/?status=active.
        __request.parameter("status", "active")

        return HttpStatement(__request, httpClient).receive()
    }

    public suspend fun getAvailableTrainings(): List<Training> {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/training/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)
        __request.parameter("status", "available")

        return HttpStatement(__request, httpClient).receive()
    }

    public suspend fun getCompletedTrainings(): List<Training> {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/training/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)
        __request.parameter("status", "completed")

        return HttpStatement(__request, httpClient).receive()
    }

    // Only os is required. A null screen or null permissions leaves that parameter out of the
    // query entirely.
    public suspend fun getGlobalNotifications(
        os: String,
        screen: String? = null,
        permissions: List<String>? = null,
    ): Paged<GlobalNotification> {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/global_notifications/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)
        __request.parameter("os", os)
        screen?.let { __request.parameter("screen", it) }
        // Each permission becomes its own repeated parameter. For example, listOf("a","b") adds
        // permissions=a&permissions=b. An empty list adds nothing, just as null does.
        permissions?.let { permissions -> permissions.forEach { __request.parameter("permissions", it) } }

        // The body is read as one Paged page of notifications, so no further pages are requested
        // here.
        return HttpStatement(__request, httpClient).receive()
    }

    // Takes no paging parameters, so the caller gets whichever page the server returns by default.
    public suspend fun getNews(): Paged<News> {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/insurance/news/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)

        return HttpStatement(__request, httpClient).receive()
    }

    // startTime and endTime are sent as given, with no format check. When endTime is null, only
    // start_time is sent.
    public suspend fun getStats(startTime: String, endTime: String? = null): Stats {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/stats/mobile/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)
        __request.parameter("start_time", startTime)
        endTime?.let { __request.parameter("end_time", it) }

        return HttpStatement(__request, httpClient).receive()
    }

    // This overload takes no arguments and calls a different path, /api/stats/mobile/tsw/. It is
    // not the ranged endpoint above with default values.
    public suspend fun getStats(): Stats {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/stats/mobile/tsw/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)

        return HttpStatement(__request, httpClient).receive()
    }

    public suspend fun getTrainingScore(trainingId: Long): Score {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/training/${trainingId}/score/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Get
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)

        return HttpStatement(__request, httpClient).receive()
    }

    // Like activateTraining, this posts an empty body and hands back the unparsed response. For
    // example, newsId 7 calls {baseUrl}/api/insurance/user/news/7/read/.
    public suspend fun readNews(newsId: Long): HttpResponse {
        val httpClient = httpClient

        val __endpointUrl = "${_BaseModule_.baseUrl}/api/insurance/user/news/${newsId}/read/"
        val __request = HttpRequestBuilder()
        __request.url("http", "localhost", 0, "/")
        __request.method = HttpMethod.Post
        __request.body = EmptyContent
        __request.url.takeFrom(__endpointUrl)

        return HttpStatement(__request, httpClient).receive()
    }
}
