/*
 * Supplies a Ktor OkHttp engine factory whose engine wraps a newly built OkHttp client with
 * default settings.
 */
package eu.aldedor.mobileapi.shared.network

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.config
import io.ktor.client.engine.okhttp.OkHttp
import okhttp3.OkHttpClient

class NetworkEngineFactory {
    fun getFactory(): HttpClientEngineFactory<HttpClientEngineConfig> = OkHttp.config {
        preconfigured = OkHttpClient.Builder().build()
    }
}
