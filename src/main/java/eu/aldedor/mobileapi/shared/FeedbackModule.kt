/*
 * Gives app code a facade over one network client held in api. Each feedback call is forwarded to
 * it. For issue types and issues, the paged response is unwrapped into its results list, so
 * callers see only that page's items.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.Issue
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.IssueType
import eu.aldedor.mobileapi.shared.entity.feedbackmodule.TripMessage
import eu.aldedor.mobileapi.shared.network._FeedbackModule_

class FeedbackModule {

    private val api = _FeedbackModule_()

    suspend fun createFeedbackIssue(issue: Issue): Issue = api.createFeedbackIssue(issue)

    /**
     * Page size defaults to 20. Filter, sort and search go to the client in that order, not the
     * order declared here.
     */
    suspend fun getFeedbackIssueTypes(
        search: String? = null,
        sort: String? = null,
        filter: String? = null,
        page: Int? = null,
        pageSize: Int? = 20,
        active: Boolean? = null,
    ): List<IssueType> = api.getFeedbackIssueTypes(filter, sort, search, page, pageSize, active).results

    suspend fun getFeedbackIssues(
        id: Long? = null,
        query: String? = null,
        page: Int? = null,
        pageSize: Int? = 20,
    ): List<Issue> = api.getFeedbackIssues(id, query, page, pageSize).results

    /**
     * Unlike the two list getters above, this returns the paged wrapper whole.
     */
    suspend fun getTripMessages(): Paged<TripMessage> = api.getTripMessages()
}
