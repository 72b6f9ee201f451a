/*
 * Adds a PHONE_SCREEN_EVENT metadata event with value SCREEN_OFF or SCREEN_ON whenever the screen
 * turns off or on.
 */
package eu.aldedor.mobility.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.util.Logger;

public class ScreenStateReceiver extends BroadcastReceiver {
    public static final String TAG = ScreenStateReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two screen actions are handled. Any other action leaves no record.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.log(TAG,"Screen Off");
            MobilityActions.addMetadataEvent(context, new MetaDataEvent("PHONE_SCREEN_EVENT", "SCREEN_OFF"));
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Logger.log(TAG,"Screen On");
            MobilityActions.addMetadataEvent(context, new MetaDataEvent("PHONE_SCREEN_EVENT", "SCREEN_ON"));
        }
    }
}
