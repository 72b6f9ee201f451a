package com.onesignal

import android.content.Context
import android.content.Intent

/** What a notification tap opens: the URL intent, else the app when startApp is set, else nothing. */
internal class NotificationOpenTarget(
    private val context: Context,
    private val intent: Intent?,
    private val startApp: Boolean,
) {

    /** The intent to start for the tap, or null when nothing opens. */
    fun intentToStart(): Intent? {
        if (intent != null) return intent
        if (!startApp) return null
        return context.packageManager.getLaunchIntentForPackage(context.packageName)
    }
}
