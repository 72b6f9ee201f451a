package com.onesignal

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Hands the launching intent to the open handler and closes itself right away. */
internal abstract class NotificationOpenedActivityBase : Activity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationOpenHandler.handleIntent(this, intent)
        // Finishing straight after the hand-off keeps this activity off the back stack.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        NotificationOpenHandler.handleIntent(this, intent)
        finish()
    }
}
