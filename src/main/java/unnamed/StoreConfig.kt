/*
 * Holds an API key and base URL in companion state, set once by an initializer that picks values
 * from a constant environment string, and exposes them through static getters.
 */
package unnamed

class StoreConfig {
    companion object {
        private var apiKey: String = ""
        private var baseUrl: String = ""

        // The build environment is fixed at "prod"; the other branches never run.
        init {
            when ("prod") {
                "dev" -> {
                    apiKey = "YOUR_API_KEY";
                    baseUrl = "https://demo-store-test.";
                }
                "qa" -> {
                    apiKey = ""
                }
                "prod" -> {
                    apiKey = "YOUR_API_KEY";
                    baseUrl = "https://demo-store.";
                }
            }
        }

        /**
         * JvmStatic lets Java callers write StoreConfig.getApiKey() instead of going through
         * Companion.
         */
        @JvmStatic
        fun getApiKey(): String = apiKey

        @JvmStatic
        fun getBaseUrl(): String = baseUrl
    }
}
