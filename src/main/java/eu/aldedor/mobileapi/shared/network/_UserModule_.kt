package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule.UserSegment
import eu.aldedor.mobileapi.shared.entity.usermodule._User_
import io.ktor.client.engine.f
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Network calls of the user module: account activation, insurance policy
// registration and adding or removing the user from a segment.
class _UserModule_(block: f.() -> Unit = {}) : _BaseModule_(block) {

    // Overwrites accessToken with the driver token.
    private fun handleUserData(user: _User_) {
        accessToken = user.driver_token
    }

    suspend fun activate(username: String?, code: String?) {
        getHttpClient().post<Unit>("$baseUrl/api/accounts/activation/activate/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // A null username or code is still sent, as JSON null rather than an omitted key.
                put("username", username)
                put("code", code)
            }
        }
    }

    suspend fun addInsurancePolicy(insurancePolicyNumber: String?): HttpResponse =
        getHttpClient().post("$baseUrl/api/drivers/account/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // The policy number is nested, giving {"extra": {"insurance_policy_number": ...}};
                // a null number is sent as JSON null.
                put("extra", buildJsonObject {
                    put("insurance_policy_number", insurancePolicyNumber)
                })
            }
        }

    // The segment id goes into the path and the JSON response is read as a UserSegment.
    suspend fun addRemoveUserSegment(id: Long, action: String?): UserSegment =
        getHttpClient().post("$baseUrl/api/segments/$id/user/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("action", action)
            }
        }
}
