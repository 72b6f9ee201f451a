package eu.aldedor.mobileapi.shared.network

/**
 * A 401 response: the session token is no longer valid.
 */
class LocalizedSessionExpiredException(message: String?) : LocalizedResponseException(message)
