package eu.aldedor.mobileapi.shared.entity

import kotlinx.serialization.Serializable

/**
 * One page of a paginated list: the total count, the links to the next and previous pages (null
 * at either end) and the items of this page.
 */
@Serializable
data class Paged<T>(
    val count: Int,
    val next: String? = null,
    val previous: String? = null,
    val results: List<T>,
)
