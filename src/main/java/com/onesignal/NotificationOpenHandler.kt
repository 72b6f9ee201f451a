package com.onesignal

import android.app.Activity
import android.content.Intent

import org.json.JSONObject

/** Handles the intent of a tapped notification. */
internal object NotificationOpenHandler {

    /** Intent extra holding the notification payload as a JSON string. */
    const val PAYLOAD_EXTRA = "onesignalData"

    /** Starts what the payload in intent asks for; an intent without a payload opens nothing. */
    fun handleIntent(activity: Activity, intent: Intent) {
        val payload = intent.getStringExtra(PAYLOAD_EXTRA) ?: return
        val toStart = NotificationOpenIntentBuilder.build(activity, JSONObject(payload)).intentToStart() ?: return
        activity.startActivity(toStart)
    }
}
