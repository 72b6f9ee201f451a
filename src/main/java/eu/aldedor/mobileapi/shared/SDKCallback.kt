package eu.aldedor.mobileapi.shared

/**
 * Receives the outcome of an SDK call: the result on success, the thrown error otherwise.
 */
interface SDKCallback<T> {
    fun onSuccess(output: T)
    fun onError(error: Throwable)
}
