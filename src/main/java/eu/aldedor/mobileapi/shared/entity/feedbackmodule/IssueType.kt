/*
 * Serializable pair of optional strings; the JSON key parent_slug maps to parentSlug, and both
 * default to null.
 */
package eu.aldedor.mobileapi.shared.entity.feedbackmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IssueType(
    val slug: String? = null,
    @SerialName("parent_slug")
    val parentSlug: String? = null,
)
