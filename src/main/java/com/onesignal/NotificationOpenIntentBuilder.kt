/*
 * Builds what a notification tap opens: a browser intent for the payload's launch URL, plus
 * whether to start the app. The app starts when default opening finds no usable URL, or when the
 * payload carries an in-app preview id.
 */
package com.onesignal

import android.content.Context
import android.content.Intent
import android.net.Uri

import org.json.JSONObject

/** Builds the open intent for a notification payload. */
internal object NotificationOpenIntentBuilder {

    fun build(context: Context, fcmPayload: JSONObject): NotificationOpenTarget {
        val resolver = LaunchUrlReader(context, fcmPayload)
        return NotificationOpenTarget(
            context,
            urlIntent(resolver.launchUrl()),
            shouldStartApp(resolver.shouldOpenAppWithoutUrl(), fcmPayload),
        )
    }

    private fun urlIntent(uri: Uri?): Intent? =
        if (uri == null) null else OSUtils.browserIntent(uri)

    /**
     * The infix or does not short-circuit, so the preview id is read even when noUrl is already
     * true.
     */
    private fun shouldStartApp(noUrl: Boolean, fcmPayload: JSONObject): Boolean =
        noUrl or (InAppPreviewReader.inAppMessagePreviewId(fcmPayload) != null)
}
