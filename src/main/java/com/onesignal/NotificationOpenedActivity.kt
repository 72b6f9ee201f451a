package com.onesignal

/** The activity a notification tap opens, declared in the manifest. */
internal class NotificationOpenedActivity : NotificationOpenedActivityBase()
