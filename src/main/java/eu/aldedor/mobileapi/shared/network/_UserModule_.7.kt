package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule._User_
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class _UserModule_ : _BaseModule_() {

    suspend fun login(email: String, password: String): _User_ {
        val httpClient = getHttpClient()
        val url = "$baseUrl/api/mobile/login/"
        
        val user = httpClient.post<_User_>(url) {
            // The JSON content type lets the client serialize the JsonObject body.
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("email", email)
                put("password", password)
                put("language_code", languageCode)
            }
        }
        
        // The user is passed to handleUserData before being returned.
        handleUserData(user)
        return user
    }

    suspend fun logout(): HttpResponse {
        val httpClient = getHttpClient()
        val url = "$baseUrl/api/mobile/logout/"
        val response = httpClient.post<HttpResponse>(url)
        // The token is cleared only after the logout request returns; if the post throws,
        // accessToken stays set.
        accessToken = null
        return response
    }

    suspend fun newRegister(email: String, password: String) {
        val httpClient = getHttpClient()
        val url = "$baseUrl/accounts/api/register/"
        httpClient.post<Unit>(url) {
            // Registration sends a form-encoded body, unlike login, which posts JSON.
            body = FormDataContent(Parameters.build {
                append("email", email)
                append("password", password)
            })
        }
    }

}
