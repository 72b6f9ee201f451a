/*
 * Reads and updates the user's referral code through the marketing API. A GET fetches the current
 * code, and a POST to the same path sends a new one. Both decode the reply as CodeReferral, using
 * the client and base URL from _BaseModule_.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.referralmodule.CodeReferral
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class _ReferralModule_(
    block: HttpClientEngineConfig.() -> Unit = {},
) : _BaseModule_(block) {

    suspend fun getCodeReferral(): CodeReferral =
        httpClient.get<CodeReferral>(_BaseModule_.baseUrl + "/api/marketing/code_referral/")

    suspend fun updateCodeReferral(
        referralCode: String,
    ): CodeReferral {
        return httpClient.post<CodeReferral>(
            _BaseModule_.baseUrl + "/api/marketing/code_referral/"
        ) {
            contentType(ContentType.Application.Json)
            // The body is a single-key JSON object, for example {"referral_code": "ABC"} for input
            // "ABC".
            body = buildJsonObject {
                put("referral_code", referralCode)
            }
        }
    }
}
