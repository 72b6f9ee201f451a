package com.onesignal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper

/** Thread, manifest and intent helpers of the open pieces. */
internal object OSUtils {

    /** Whether the caller runs on the main (UI) thread. */
    fun isRunningOnMainThread(): Boolean =
        Looper.getMainLooper().thread === Thread.currentThread()

    /** The string `<meta-data>` value named key in the app's manifest, or null when none is set. */
    fun getManifestMetaString(context: Context, key: String): String? =
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)

    /** The boolean `<meta-data>` value named key in the app's manifest; false when none is set. */
    fun getManifestMetaBoolean(context: Context, key: String): Boolean =
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(key) ?: false

    /** The intent that opens uri in a browser. */
    fun browserIntent(uri: Uri): Intent =
        Intent(Intent.ACTION_VIEW, uri)
}
