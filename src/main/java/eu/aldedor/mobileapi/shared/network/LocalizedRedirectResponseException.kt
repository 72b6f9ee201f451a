package eu.aldedor.mobileapi.shared.network

/**
 * A 3xx response.
 */
class LocalizedRedirectResponseException(message: String?) : LocalizedResponseException(message)
