package eu.aldedor.mobileapi.shared.cache

import android.content.Context
import android.content.SharedPreferences
import eu.aldedor.mobileapi.shared.appCtx

/**
 * Key-value settings of the API client (base_url, language_code, access_token), kept in the app's
 * shared preferences so they outlive the process.
 */
class AppPreferences {
    // Opened on first use, so the host can set appCtx after this object is made.
    private val prefs: SharedPreferences by lazy {
        appCtx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "mobileapi"
    }
}
