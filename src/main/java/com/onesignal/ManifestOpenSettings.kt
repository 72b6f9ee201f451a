package com.onesignal

import android.content.Context

/**
 * In isDefaultOpenEnabled, any value other than DISABLE leaves opening enabled.
 */
internal object ManifestOpenSettings {

    /** Whether opening the app on a notification tap is left enabled (not set to DISABLE). */
    fun isDefaultOpenEnabled(context: Context): Boolean =
        "DISABLE" !=
            OSUtils.getManifestMetaString(context, "com.onesignal.NotificationOpened.DEFAULT")

    /** Whether launch URLs of notifications are suppressed. */
    fun areLaunchUrlsSuppressed(context: Context): Boolean =
        OSUtils.getManifestMetaBoolean(context, "com.onesignal.suppressLaunchURLs")
}
