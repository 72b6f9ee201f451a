/*
 * Fetches partner locations over HTTP, optionally filtered by a search term sent as a query
 * parameter, using the client and base URL that _BaseModule_ supplies, and reads the response body
 * as a list.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.partnersmodule.PartnerLocation
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class _PartnersModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {

    suspend fun getPartnerLocations(search: String? = null): List<PartnerLocation> {
        val httpClient = httpClient

        // A null search value adds no query parameter
        return httpClient.get<List<PartnerLocation>>("${baseUrl}/api/partner_locations/") {
            parameter("search", search)
        }
    }

}
