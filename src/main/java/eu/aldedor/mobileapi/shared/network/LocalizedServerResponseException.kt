package eu.aldedor.mobileapi.shared.network

/**
 * A 5xx response.
 */
class LocalizedServerResponseException(message: String?) : LocalizedResponseException(message)
