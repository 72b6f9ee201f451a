package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.MembershipCard
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Perk
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Prize
import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromoCode

import io.ktor.client.request.get
import io.ktor.client.request.parameter

class _EngagementModule_ : _BaseModule_() {
    suspend fun fetchMembershipCards(
        serviceProvider: String? = null,
        status: String? = null,
        serviceProviderName: String? = null,
        searchQuery: String? = null,
        page: Int? = null,
        pageSize: Int? = null
    ): Paged<MembershipCard> {
        val client = httpClient
        val url = "$baseUrl/api/rewards/membership_card/"
        return client.get(url) {
            // Ktor's parameter() adds nothing for a null value, so any filter left at its default
            // is left out of the query string instead of being sent empty.
            parameter("service_provider", serviceProvider)
            parameter("status", status)
            // The name argument is sent under the service_provider_slug key.
            parameter("service_provider_slug", serviceProviderName)
            parameter("search", searchQuery)
            parameter("page", page)
            parameter("page_size", pageSize)
        }
    }

    suspend fun fetchPrivileges(): Paged<Perk> {
        val client = httpClient
        val url = "$baseUrl/api/perks/"
        return client.get(url)
    }

    /**
     * The response is read as a plain list, not a Paged wrapper like cards and perks.
     */
    suspend fun fetchPrizes(): List<Prize> {
        val client = httpClient
        val url = "$baseUrl/api/rewards/contest/"
        return client.get(url)
    }

    suspend fun fetchPromoCodes(): List<PromoCode> {
        val client = httpClient
        val url = "$baseUrl/api/promocodes/"
        return client.get(url)
    }
}
