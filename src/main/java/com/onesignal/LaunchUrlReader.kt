package com.onesignal

import android.content.Context
import android.net.Uri

import org.json.JSONObject

/** Reads the launch URL of a notification payload. */
internal class LaunchUrlReader(
    private val context: Context,
    private val fcmPayload: JSONObject,
) {

    /** True when default opening is enabled and the payload gives no usable URL. */
    fun shouldOpenAppWithoutUrl(): Boolean =
        ManifestOpenSettings.isDefaultOpenEnabled(context) && launchUrl() == null

    /** The payload's `u` URL, or null when opening is disabled, URLs are suppressed or none is set. */
    fun launchUrl(): Uri? {
        if (!ManifestOpenSettings.isDefaultOpenEnabled(context)) return null
        if (ManifestOpenSettings.areLaunchUrlsSuppressed(context)) return null

        // With no "custom" key, optString gives an empty string, and JSONObject("") throws
        // JSONException.
        val custom = JSONObject(fcmPayload.optString("custom"))
        if (!custom.has("u")) return null

        val openUrl = custom.optString("u")
        if (openUrl == "") return null

        // Trims leading and trailing characters at or below space. For example, "  a/b\n" parses
        // as "a/b".
        return Uri.parse(openUrl.trim { it <= ' ' })
    }
}
