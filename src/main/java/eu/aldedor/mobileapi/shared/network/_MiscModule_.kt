/*
 * Fetches the list of key-value info entries with a single GET to a fixed path under
 * Companion.baseUrl, and has httpClient decode the response body into a List of KeyValueInfo.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.miscmodule.KeyValueInfo
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

class _MiscModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {
    public suspend fun getKeyValueInfo(): List<KeyValueInfo> {
        return httpClient.request<List<KeyValueInfo>>() {
            method = HttpMethod.Get
            url {
                takeFrom(Companion.baseUrl + "/api/misc/key_value_info/")
            }
        }
    }
}
