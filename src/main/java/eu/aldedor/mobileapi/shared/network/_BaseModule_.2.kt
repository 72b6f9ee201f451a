package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule.DefaultHttpResponseJson
import io.ktor.client.statement.HttpResponse
import io.ktor.util.AttributeKey
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import kotlinx.serialization.json.Json

/**
 * Lenient parsing accepts unquoted keys and strings. Special floats let NaN and Infinity through
 * in both directions instead of throwing.
 */
val jsonSerialization = Json {
    encodeDefaults = true
    isLenient = true
    encodeDefaults = true
    allowSpecialFloatingPointValues = true
}

internal val ValidateMark = AttributeKey<Unit>("ValidateMark")

suspend inline fun HttpResponse.decodeDetail(): String {
    // Reading this drains the whole body channel, so the response cannot be read again afterwards.
    val response = this@decodeDetail.content.readRemaining().readText()
    return jsonSerialization.decodeFromString<DefaultHttpResponseJson>(response).detail
}

suspend inline fun <reified T: Any> HttpResponse.decodeFromHttpResponse(): T {
    val response = this@decodeFromHttpResponse.content.readRemaining().readText()
    return jsonSerialization.decodeFromString<T>(response)
}

suspend inline fun HttpResponse.decodeResponse(): String {
    return this.content.readRemaining().readText()
}
