/*
 * Configures a mobility tracking library when the app process is created and relays app foreground
 * and background changes to it. In onCreate the application registers itself with the process-wide
 * lifecycle and then calls startMobilityService. That method runs only if MobilityApi reports that
 * no service is started. It then enables sensor data collection, sets the start activity and the
 * trip upload URL prefix, and pushes localized strings. The ON_START and ON_STOP handlers forward
 * foreground and background changes only while MobilityApi reports the service as started.
 */
package eu.aldedor.test.amodoapp

import air.eu.amodo.amodoapp.R
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import eu.aldedor.mobility.android.api.MobilityApi
import unnamed.StoreConfig

/**
 * Implements LifecycleObserver so that the annotated handlers below receive events once onCreate
 * has added this instance as an observer.
 */
class AndroidApplication : Application(), LifecycleObserver {

    companion object {}

    override fun onCreate() {
        super.onCreate()
        // ProcessLifecycleOwner gives events for the whole app becoming visible or hidden, not for
        // each activity. Its ON_START and ON_STOP therefore fire once per transition, even when
        // several activities switch.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        startMobilityService()
    }

    /**
     * All configuration sits behind the not-started check. If the service is already running,
     * nothing here is reapplied, so changes to these settings do not reach a running service
     * through this path.
     */
    fun  startMobilityService() {
        if (!MobilityApi.isServiceStarted(applicationContext)) {
            MobilityApi.setRawSensorDataCollectionEnabled(applicationContext, true)
            MobilityApi.setCollectingDataInSensingEnabled(applicationContext, true)

            // The start activity is passed as a plain class-name string. The compiler does not
            // check it, so moving or renaming MainActivity requires updating this value by hand.
            MobilityApi.setPackageNameWithStartActivity(applicationContext, "eu.aldedor.test.amodoapp.MainActivity")

            MobilityApi.setTripUploadURLPrefix(applicationContext, StoreConfig.getBaseUrl())

            // Localization is pushed only inside the not-started branch, together with the other
            // settings.
            configureLocalization()
        }
    }

    fun configureLocalization() {
        // Each setString call returns the manager, which allows the chained calls. Keys on the
        // left are fixed identifiers handed to MobilityApi. Values are resolved from app resources
        // in the locale that is current when this runs, so a later locale change is not reflected
        // until this method runs again.
        MobilityApi.getLocalizationManager(applicationContext)
            .setString(applicationContext, "title", getString(R.string.TITLE))
            .setString(
                applicationContext,
                "service_description_TICKER",
                getString(R.string.SERVICE_DESCRIPTION_TICKER)
            )
            .setString(
                applicationContext,
                "service_description",
                getString(R.string.SERVICE_DESCRIPTION)
            )
            .setString(
                applicationContext,
                "recording_started",
                getString(R.string.RECORDING_STARTED)
            )
            .setString(
                applicationContext,
                "recording_stopped",
                getString(R.string.RECORDING_STOPPED)
            )
            .setString(
                applicationContext,
                "drive_sensing_notify",
                getString(R.string.DRIVE_SENSING_NOTIFY)
            )
            .setString(
                applicationContext,
                "drive_sensing_stop_notify",
                getString(R.string.DRIVE_SENSING_STOP_NOTIFY)
            )
            .setString(
                applicationContext,
                "automatic_recording_notification_text",
                getString(R.string.AUTOMATIC_RECORDING_NOTIFICATION_TEXT)
            )
            .setString(
                applicationContext,
                "automatic_recording_stopped_notification_text",
                getString(R.string.AUTOMATIC_RECORDING_STOPPED_NOTIFICATION_TEXT)
            )
            .setString(
                applicationContext,
                "driving_started_notification_ticker_text",
                getString(R.string.DRIVING_STARTED_NOTIFICATION_TICKER_TEXT)
            )
            .setString(
                applicationContext,
                "driving_stopped_notification_ticker_text",
                getString(R.string.DRIVING_STOPPED_NOTIFICATION_TICKER_TEXT)
            )
            .setString(
                applicationContext,
                "start_recording_button_text",
                getString(R.string.START_RECORDING_BUTTON_TEXT)
            )
            .setString(
                applicationContext,
                "stop_recording_button_text",
                getString(R.string.STOP_RECORDING_BUTTON_TEXT)
            )
            .setString(
                applicationContext,
                "enable_gps_description",
                getString(R.string.ENABLE_GPS_DESCRIPTION)
            )
            .setString(
                applicationContext,
                "enable_gps_ticker",
                getString(R.string.ENABLE_GPS_TICKER)
            )
            .setString(
                applicationContext,
                "enable_gps_button_text",
                getString(R.string.ENABLE_GPS_BUTTON_TEXT)
            )
            .setString(
                applicationContext,
                "recording_state_description",
                getString(R.string.RECORDING_STATE_DESCRIPTION)
            )
            .setString(
                applicationContext,
                "activity_tracking_state_description",
                getString(R.string.ACITVITY_TRACKING_STATE_DESCRIPTION)
            )
            .setString(
                applicationContext,
                "default_state_description",
                getString(R.string.DEFAULT_STATE_DESCRIPTION)
            )
            .setString(
                applicationContext,
                "low_battery_notification_title",
                getString(R.string.LOW_BATTERY_NOTIFICATION_TITLE)
            )
            .setString(
                applicationContext,
                "low_battery_notification_message",
                getString(R.string.LOW_BATTERY_NOTIFICATION_MESSAGE)
            )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        // The started check keeps background notifications from reaching MobilityApi before the
        // service is running or after it has stopped.
        if (MobilityApi.isServiceStarted(applicationContext)) {
            MobilityApi.appEnterBackground(applicationContext)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        // Uses the same guard as onAppBackgrounded, so foreground and background calls are
        // forwarded only while the service reports started.
        if (MobilityApi.isServiceStarted(applicationContext)) {
            MobilityApi.appEnterForeground(applicationContext)
        }
    }

}
