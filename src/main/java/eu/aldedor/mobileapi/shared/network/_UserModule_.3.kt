package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule._User_
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class _UserModule_ : _BaseModule_() {

    suspend fun carlogLogin(code: String): _User_ {
        return httpClient.post(baseUrl + "/api/carlog/login/") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("code", code)
            })
        }.body<_User_>().apply {
            // Handed to handleUserData before returning; apply returns this same object, so
            // callers get it only after that call finishes. A failed decode skips it.
            handleUserData(this)
        }
    }

    suspend fun changePassword(oldPassword: String, newPassword: String) {
        // The response body is read as Unit, so nothing from it reaches the caller.
        httpClient.post(baseUrl + "/api/mobile/password_change/") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("old_password", oldPassword)
                put("new_password", newPassword)
            })
        }.body<Unit>()
    }

    suspend fun deleteUser(userId: Long) {
        // The user id is part of the path: /api/accounts/{userId}/
        httpClient.delete("$baseUrl/api/accounts/$userId/") {

        }.body<Unit>()
    }

    suspend fun facebookLogin(facebookToken: String): _User_ {
        return httpClient.post(baseUrl + "/api/mobile/facebook/") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("facebook_token", facebookToken)
                // The base module's languageCode is sent with every Facebook login, next to the
                // token.
                put("language_code", languageCode)
            })
        }.body<_User_>().apply {
            handleUserData(this)
        }
    }

}
