package eu.aldedor.mobileapi.shared.network

/**
 * An unsuccessful response; the message holds what the server sent. Base of the more specific
 * Localized*Exception classes.
 */
open class LocalizedResponseException(message: String?) : Exception(message)
