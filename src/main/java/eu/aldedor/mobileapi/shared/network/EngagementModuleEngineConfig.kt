package eu.aldedor.mobileapi.shared.network

import io.ktor.client.engine.HttpClientEngineConfig

// Engine configuration that leaves the defaults untouched.
object EngagementModuleEngineConfig : (HttpClientEngineConfig) -> Unit {
    /**
     * Empty body, so every engine setting keeps the engine's own default.
     */
    override fun invoke(config: HttpClientEngineConfig) {
    }
}
