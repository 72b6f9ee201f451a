package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.Issue
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.IssueType
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.TripMessage

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.features.timeout
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Support for Feedback feature
 */
class _FeedbackModule_(block: HttpClientEngineConfig.() -> Unit = {}):
    _BaseModule_(block) {
    
    /**
     * @param issue The Feedback issue
    */
    public suspend fun createFeedbackIssue(issue: Issue): Issue {
        val httpClient: HttpClient = this.httpClient
        
        // The response body is decoded as an Issue, so the caller receives what the server returns
        // rather than the object it passed in.
        return httpClient.post<Issue> {
            url {
                // takeFrom replaces the whole URL with the shared base URL plus this path; the
                // trailing slash is part of the path as requested.
                takeFrom(_BaseModule_.baseUrl + "/api/feedback/issues/")
            }
            contentType(ContentType.Application.Json)
            // The issue is sent as its JSON object
            body = Json.encodeToJsonElement(issue)
            timeout {
                // 10000 ms is a 10-second limit and applies to this POST only; the GET calls use
                // the client's own timeout settings.
                requestTimeoutMillis = 10000L
            }
        }
    }
    
    /**
     * @param slug Filter the results to a given slug
     * @param parentSlug Filter the results to the children of a given parent slug
     * @param search A search term.
     * @param page A page number within the paginated result set.
     * @param pageSize Number of results to return per page.
     * @param containsSolutions Only include items which contain solutions
    */
    public suspend fun getFeedbackIssueTypes(
        slug: String? = null,
        parentSlug: String? = null,
        search: String? = null,
        page: Int? = null,
        pageSize: Int? = null,
        containsSolutions: Boolean? = null
    ): Paged<IssueType> {
        val httpClient: HttpClient = this.httpClient
        
        return httpClient.get<Paged<IssueType>> {
            url {
                takeFrom(_BaseModule_.baseUrl + "/api/feedback/issue_types/")
                // Ktor's parameter() skips null values, so a filter left at its default is not
                // sent at all and the server applies no filter for it.
                parameter("slug", slug)
                parameter("parent_slug", parentSlug)
                parameter("search", search)
                parameter("page", page)
                parameter("page_size", pageSize)
                // The Boolean is sent as its string form, "true" or "false".
                parameter("contains_solutions", containsSolutions)
            }
        }
    }
    
    /**
     * @param trip The trip to filter issues by
     * @param status The status to filter issues by
     * @param page A page number within the paginated result set.
     * @param pageSize Number of results to return per page.
    */
    public suspend fun getFeedbackIssues(
        trip: Long? = null,
        status: String? = null,
        page: Int? = null,
        pageSize: Int? = null
    ): Paged<Issue> {
        val httpClient: HttpClient = this.httpClient
        
        return httpClient.get<Paged<Issue>> {
            url {
                takeFrom(_BaseModule_.baseUrl + "/api/feedback/issues/")
                parameter("trip", trip)
                parameter("status", status)
                parameter("page", page)
                parameter("page_size", pageSize)
            }
        }
    }
    
    // No page or filter parameters are sent, so the result is whichever page the server returns by
    // default.
    public suspend fun getTripMessages(): Paged<TripMessage> {
        val httpClient: HttpClient = this.httpClient
        
        return httpClient.get<Paged<TripMessage>> {
            url {
                takeFrom(_BaseModule_.baseUrl + "/api/feedback/trip_messages/")
            }
        }
    }
    
}
