package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule.PushToken
import io.ktor.client.request.post
import io.ktor.http.contentType
import io.ktor.http.ContentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal object _UserModule_ : _BaseModule_() {

    suspend fun requestPasswordResetCode(email: String, forRegistration: Boolean, resend: Boolean) {
        val client = getHttpClient()

        // Typed as Unit, so any response body is ignored.
        client.post<Unit>("$baseUrl/api/mobile/new_password_reset/") {
            // The JSON content type is what lets the client's JSON serializer encode the
            // JsonObject body.
            contentType(ContentType.Application.Json)

            body = buildJsonObject {
                put("email", email)
                put("for_registration", forRegistration)
                put("resend", resend)
            }
        }
    }

    suspend fun savePushNotificationToken(
        token: String,
        deviceType: String
    ): PushToken {
        val client = getHttpClient()

        return client.post<PushToken>("$baseUrl/api/mobile/notification_token/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("token", token)
                put("device_type", deviceType)
                // language_code comes from the base module, not the caller, so the token is saved
                // with the module's current language.
                put("language_code", languageCode)
            }
        }
    }

    suspend fun setConsentStatusFor(consent: Long, isGiven: Boolean) {
        val client = getHttpClient()

        client.post<Unit>("$baseUrl/api/user/consents/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("consent", consent)
                put("is_given", isGiven)
            }
        }
    }

    /**
     * Parameters run code then email, the reverse of the body; both are Strings, so swapped
     * arguments still compile.
     */
    suspend fun setNewPassword(code: String, email: String, password: String, repeatedPassword: String) {
        val client = getHttpClient()

        client.post<Unit>("$baseUrl/api/mobile/set_password/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("email", email)
                put("code", code)
                put("password", password)
                put("repeated_password", repeatedPassword)
            }
        }
    }
}
