package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule.DefaultHttpResponseJson
import eu.aldedor.mobileapi.shared.entity.usermodule._User_

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class _UserModule_ : _BaseModule_() {

    suspend fun appStart() {
        val response = httpClient.post(urlString = "$baseUrl/api/mobile/app_start/")
        return response.body()
    }

    suspend fun appleLogin(appleToken: String): _User_ {
        // The token and languageCode travel together as one JSON object, which is why the request
        // sets the JSON content type.
        val appleLoginJson = buildJsonObject {
            put("apple_token", appleToken)
            put("language_code", languageCode)
        }
        val response = httpClient.post(urlString = "$baseUrl/api/mobile/apple-id/") {
            contentType(ContentType.Application.Json)
            setBody(appleLoginJson)
        }
        val user = response.body<_User_>()
        // handleUserData runs before the user is returned, so if it throws, the caller gets no
        // user.
        handleUserData(user)
        return user
    }

    /**
     * A 2xx means the nickname is already taken and gives false; only 404 gives true, and every
     * other status throws.
     */
    suspend fun canUseNickname(nickname: String): Boolean {
        val response = httpClient.get(urlString = "$baseUrl/api/drivers/nicknames/$nickname/")
        // `when` takes the first matching branch, so 404 and 401 must stay above the 400..499
        // range, or they would throw LocalizedClientRequestException.
        return when (response.status.value) {
            in 200..299 -> {
                false // nickname already exists / cannot be used
            }

            404 -> {
                true // nickname can be used
            }

            401 -> {
                // Each error branch expects a DefaultHttpResponseJson body; a body that does not
                // decode throws the serialization exception instead of the localized one.
                val responseString =
                    response.bodyAsText()
                val defaultHttpResponseJson =
                    jsonSerialization.decodeFromString<DefaultHttpResponseJson>(
                        responseString
                    )
                throw LocalizedSessionExpiredException(message = defaultHttpResponseJson.detail)
            }

            in 300..399 -> {
                val responseString = response.bodyAsText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedRedirectResponseException(message = defaultHttpResponseJson.detail)
            }

            in 400..499 -> {
                val responseString = response.bodyAsText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedClientRequestException(message = defaultHttpResponseJson.detail)
            }

            in 500..599 -> {
                val responseString = response.bodyAsText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedServerResponseException(message = defaultHttpResponseJson.detail)
            }

            else -> {
                val responseString = response.bodyAsText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedResponseException(message = defaultHttpResponseJson.detail)
            }
        }
    }

}
