package com.onesignal

import org.json.JSONObject

/** Reads the in-app message preview of a notification payload. */
internal object InAppPreviewReader {

    /**
     * The in-app message preview id of the payload (`custom.a.os_in_app_message_preview_id`), or
     * null when the push is no preview.
     */
    fun inAppMessagePreviewId(fcmPayload: JSONObject): String? {
        val custom = fcmPayload.optString("custom")
        if (custom == "") return null
        val additionalData = JSONObject(custom).optJSONObject("a") ?: return null
        return additionalData.optString("os_in_app_message_preview_id", null)
    }
}
