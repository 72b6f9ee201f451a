/*
 * Wraps three insurance-agent HTTP calls made through httpClient: fetching an agent by id, pairing
 * with a code and removing the pairing. Each call builds its URL by appending a fixed path to
 * Companion.baseUrl. The pair and unpair calls share one endpoint and differ only by the POST or
 * DELETE method.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.insuranceagentmodule.InsuranceAgent
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.http.takeFrom

class _InsuranceAgentModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {
    public suspend fun getInsuranceAgent(id: String): InsuranceAgent {
        return httpClient.request<InsuranceAgent>() {
            method = HttpMethod.Get
            url {
                takeFrom(Companion.baseUrl + "/api/insurance/agents/" + id)
            }
        }
    }

    public suspend fun pairInsuranceAgent(code: String) {
        httpClient.request<Unit>() {
            method = HttpMethod.Post
            url {
                takeFrom(Companion.baseUrl + "/api/insurance_agent_pair/")
            }
            // The pairing code is sent as a form-encoded body field named code rather than in the
            // URL, so the pair and unpair URLs stay identical.
            body = FormDataContent(Parameters.build {
                append("code", code.toString())
            })
        }
    }

    public suspend fun unpairInsuranceAgent() {
        httpClient.request<Unit>() {
            method = HttpMethod.Delete
            url {
                takeFrom(Companion.baseUrl + "/api/insurance_agent_pair/")
            }
        }
    }
}
