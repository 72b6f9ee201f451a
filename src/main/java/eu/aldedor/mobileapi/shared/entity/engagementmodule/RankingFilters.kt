package eu.aldedor.mobileapi.shared.entity.engagementmodule

/**
 * Filters of the ranking lists. No filter is defined yet, so no query parameter is sent.
 */
class RankingFilters {
    fun toParams(): Map<String, String> = emptyMap()
}
