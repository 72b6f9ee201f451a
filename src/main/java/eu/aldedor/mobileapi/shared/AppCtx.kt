package eu.aldedor.mobileapi.shared

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * The application context the cache opens its database and preferences with. AppCtxProvider sets
 * it when the app process starts, before the first MobileAPI is created.
 */
lateinit var appCtx: Context

/**
 * Declared in the manifest, so Android creates it before Application.onCreate; it only hands the
 * application context to appCtx and serves no data.
 */
class AppCtxProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        appCtx = context!!.applicationContext
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
