/*
 * Builds a Ktor client when the module is constructed, applying the caller's engine block on top
 * of OkHttp. Request headers come from values stored in app preferences, and any response at
 * status 300 or above becomes a typed exception that carries the raw body. Those values live in
 * the companion, so every instance shares them.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.BuildKonfig
import eu.aldedor.mobileapi.shared.cache.AppPreferences
import eu.aldedor.mobileapi.shared.entity.usermodule.DefaultHttpResponseJson
import io.ktor.client.HttpClient
import io.ktor.client.call.save
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.features.HttpResponseValidator
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.defaultRequest
import io.ktor.client.features.json.Json
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.util.AttributeKey
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import kotlinx.serialization.json.Json

@Suppress("kotlin:S6291")
open class _BaseModule_(block: HttpClientEngineConfig.() -> Unit = {}) {
    val httpClient: HttpClient = HttpClient(NetworkEngineFactory().getFactory()) {
        engine(block)

        Json {
            serializer = KotlinxSerializer(jsonSerialization)
        }

        // Device headers are computed once per client. The token and language are read inside
        // defaultRequest on each request, so changing them takes effect without rebuilding the
        // client.
        val deviceInformation = DeviceInformation().getInformation(BuildKonfig.INSTANCE.apiSdkVersion)
        defaultRequest {
            accessToken?.also { accessToken ->
                header("Authorization", "Token $accessToken")
            }

            if (languageCode != null) {
                header("Accept-Language", languageCode)
            }

            deviceInformation.forEach { (key, value) ->
                header(key, value)
            }
        }

        // With the built-in status check off, the validator below is the only place where
        // responses at 300 or above become exceptions.
        expectSuccess = false
        HttpResponseValidator {
            validateResponse { response ->
                val status = response.status.value
                val originalCall = response.call

                if (status < 300 || originalCall.attributes.contains(ValidateMark)) {
                    return@validateResponse
                }

                // save returns a copy of the call with its body held in memory, so the body text
                // can be read into the exception.
                val call = originalCall.save()
                // mark the saved call so its response is not validated again
                call.attributes.put(ValidateMark, Unit)

                val callResponse = call.response

                // 401 is matched before the 400..499 range because when takes the first branch
                // that matches. Clearing the token stops later requests from sending it. Statuses
                // of 600 or more reach the else branch.
                when (status) {
                    401 -> {
                        accessToken = null
                        throw LocalizedSessionExpiredException(callResponse.content.readRemaining().readText())
                    }
                    in 300..399 -> throw LocalizedRedirectResponseException(callResponse.content.readRemaining().readText())
                    in 400..499 -> throw LocalizedClientRequestException(callResponse.content.readRemaining().readText())
                    in 500..599 -> throw LocalizedServerResponseException(callResponse.content.readRemaining().readText())
                    else -> throw LocalizedResponseException(callResponse.content.readRemaining().readText())
                }
            }
        }

        // Installing HttpTimeout with no settings lets individual requests set their own timeouts.
        install(HttpTimeout)
    }

    // Getters read app preferences on every access. Setters write through, and a null value
    // removes the key.
    companion object {
        private const val key_baseUrl = "base_url"
        private const val key_accessToken = "access_token"
        private const val key_languageCode = "language_code"
        private val appPrefs = AppPreferences()

        var baseUrl: String?
            get() = appPrefs.getString(key_baseUrl)
            set(value) = if (value != null) appPrefs.setString(key_baseUrl, value) else appPrefs.remove(key_baseUrl)

        /**
         * The token is trimmed on write and again on read.
         */
        var accessToken: String?
            get() = appPrefs.getString(key_accessToken)?.trim()
            set(value) = if (value != null) appPrefs.setString(key_accessToken, value.trim()) else appPrefs.remove(key_accessToken)

        var languageCode: String?
            get() = appPrefs.getString(key_languageCode)
            set(value) = if (value != null) appPrefs.setString(key_languageCode, value) else appPrefs.remove(key_languageCode)
    }
}

/**
 * Lenient parsing accepts unquoted keys and strings. Special floats let NaN and Infinity through
 * in both directions instead of throwing. Keys that an entity does not declare are skipped.
 */
val jsonSerialization = Json {
    // Properties left at their default values are still written when encoding.
    encodeDefaults = true
    isLenient = true
    encodeDefaults = true
    allowSpecialFloatingPointValues = true
    ignoreUnknownKeys = true
}

/**
 * Only the presence of this attribute matters; its Unit value carries nothing.
 */
internal val ValidateMark = AttributeKey<Unit>("ValidateMark")

/**
 * Reads the body to its end and parses it as DefaultHttpResponseJson; a body of another shape
 * makes decodeFromString throw.
 */
suspend inline fun HttpResponse.decodeDetail(): String {
    val response = this@decodeDetail.content.readRemaining().readText()
    return jsonSerialization.decodeFromString<DefaultHttpResponseJson>(response).detail
}

/**
 * Because T is reified, its serializer is found at the call site. Parsing uses the same lenient
 * settings as the client.
 */
suspend inline fun <reified T: Any> HttpResponse.decodeFromHttpResponse(): T {
    val response = this@decodeFromHttpResponse.content.readRemaining().readText()
    return jsonSerialization.decodeFromString<T>(response)
}

/**
 * Returns the body text without parsing it.
 */
suspend inline fun HttpResponse.decodeResponse(): String {
    return this.content.readRemaining().readText()
}
