package eu.aldedor.mobileapi.shared.network

/**
 * A 4xx response other than 401.
 */
class LocalizedClientRequestException(message: String?) : LocalizedResponseException(message)
