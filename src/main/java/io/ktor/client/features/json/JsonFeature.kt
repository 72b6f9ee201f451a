package io.ktor.client.features.json

fun io.ktor.client.HttpClientConfig<*>.Json(block: JsonFeature.Config.() -> kotlin.Unit) {
    // Passes JsonFeature and the configuration block unchanged to install on this receiver.
    install(io.ktor.client.features.json.JsonFeature, block)
}
