/*
 * A singleton engine-configuration function that leaves the given HttpClientEngineConfig
 * unchanged.
 */
package eu.aldedor.mobileapi.shared.network

import io.ktor.client.engine.HttpClientEngineConfig

object _ParentalControlModule_1 : (HttpClientEngineConfig) -> Unit {
    override fun invoke(httpClientConfig: HttpClientEngineConfig) {
        // Does nothing
    }
}
