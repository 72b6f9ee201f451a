package eu.aldedor.mobileapi.shared

import android.content.Context

/**
 * The application context the cache opens its database and preferences with. The host sets it
 * before the first MobileAPI is created.
 */
lateinit var appCtx: Context
