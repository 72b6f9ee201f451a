package eu.aldedor.test.amodoapp

import android.app.Activity
import android.os.Bundle
import eu.aldedor.mobility.android.services.MobilityActions

/**
 * Launcher activity: starts the mobility service and activity tracking.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobilityActions.startService(applicationContext)
        MobilityActions.startActivityTracking(applicationContext)
    }
}
