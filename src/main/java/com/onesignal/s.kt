package com.onesignal

import android.content.Context
import android.content.Intent
import android.net.Uri

import org.json.JSONObject

/** Builds the open intent for a notification payload. */
internal object s {

    fun a(context: Context, fcmPayload: JSONObject): r {
        val resolver = q1(context, fcmPayload)
        return r(
            context,
            b(resolver.b()),
            c(resolver.a(), fcmPayload),
        )
    }

    private fun b(uri: Uri?): Intent? =
        if (uri == null) null else OSUtils.N(uri)

    private fun c(noUrl: Boolean, fcmPayload: JSONObject): Boolean =
        noUrl or (b1.b(fcmPayload) != null)
}
