package com.onesignal

import android.content.Context

/**
 * In a, any value other than DISABLE leaves opening enabled.
 */
internal object p1 {

    /** Whether opening the app on a notification tap is left enabled (not set to DISABLE). */
    fun a(context: Context): Boolean =
        "DISABLE" !=
            OSUtils.f(context, "com.onesignal.NotificationOpened.DEFAULT")

    /** Whether launch URLs of notifications are suppressed. */
    fun b(context: Context): Boolean =
        OSUtils.g(context, "com.onesignal.suppressLaunchURLs")
}
