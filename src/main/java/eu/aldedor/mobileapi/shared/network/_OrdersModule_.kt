/*
 * Fetches a single order over HTTP, using the client and base URL that _BaseModule_ supplies.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.ordersmodule.Order
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get

class _OrdersModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {

    suspend fun getOrder(id: Int): Order {
        val httpClient = httpClient

        // The id goes in as a path segment, just before the trailing slash.
        return httpClient.get<Order>("${baseUrl}/api/orders/$id/")
    }

}
