/*
 * Works out which kind of audio output the device is using and reports when it changes. The
 * constructor takes a first reading so that later changes are measured against it. onIntent
 * registers or unregisters this object for audio-route broadcasts. Which action pair does this
 * depends on the collecting-data-in-sensing setting. Each broadcast makes onReceive read the
 * output list again and forward only a changed label through MobilityActions.
 * createAudioOutputEvent builds a one-off metadata event from the same logic without needing an
 * instance.
 */
package eu.aldedor.mobility.android.services.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.Logger;

import java.util.ArrayList;

public class AudioRouteReceiver extends BroadcastReceiver implements MobilityService.IntentHandler {

    private static final String TAG = AudioRouteReceiver.class.getSimpleName();
    private Context context;
    private AudioManager audioManager;
    /**
     * Last label sent or seen. It starts empty, so if the constructor could not resolve an output,
     * the first non-empty result counts as a change.
     */
    private String currentOutput = "";
    /**
     * Set by register and cleared by unregister, so unregister does nothing unless a registration
     * is in place.
     */
    private boolean registered;

    public AudioRouteReceiver(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (audioDevices != null) {
            // Seeding here means that, after registration, a broadcast reports only if the output
            // differs from the one at construction.
            currentOutput = resolveOutputDevice(audioDevices);
        }
    }

    @Override
    public void onIntent(Intent intent) {
        // Recording start and stop act only when the setting is off, and activity-tracking start
        // and stop act only when it is on, so only one pair drives registration at a time. Any
        // other action is ignored.
        switch (intent.getAction()) {
            case "eu.aldedor.mobility.android.started_recording":
                if (!MobilityApi.getCollectingDataInSensingEnabled(context)) {
                    register();
                }
                break;
            case "eu.aldedor.mobility.android.stoped_recording":
                // The setting is read again here, so a stop pairs with its start only if the
                // setting has the same value at both times.
                if (!MobilityApi.getCollectingDataInSensingEnabled(context)) {
                    unregister();
                }
                break;
            case "eu.aldedor.mobility.android.start_activity_tracking":
                if (MobilityApi.getCollectingDataInSensingEnabled(context)) {
                    register();
                }
                break;
            case "eu.aldedor.mobility.android.stop_activity_tracking":
                if (MobilityApi.getCollectingDataInSensingEnabled(context)) {
                    unregister();
                }
                break;
        }
    }


    void register() {
        // Any of these broadcasts is only a trigger: onReceive ignores the intent's contents and
        // queries the devices directly.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ANALOG_AUDIO_DOCK_PLUG");
        filter.addAction("android.media.action.ANALOG_AUDIO_DOCK_PLUG");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        context.registerReceiver(this, filter);

        registered = true;
    }

    /**
     * Safe to call without a prior register because of the registered flag.
     */
    void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * Returns null only when getDevices returns null. The label can be empty when no listed output
     * type is present.
     */
    public static MetaDataEvent createAudioOutputEvent(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (audioDevices != null) {
            String audioOutput = resolveOutputDevice(audioDevices);
            return new MetaDataEvent("CALL_AUDIO_OUTPUT_EVENT", audioOutput);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "onReceive() intent.getAction():" + intent.getAction());
        // The output list is read fresh on every broadcast instead of being worked out from the
        // intent.
        AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (audioDevices != null) {
            String audioOutput = resolveOutputDevice(audioDevices);
            // Example: currentOutput is BUILTIN_SPEAKER and a headset is plugged in, so the result
            // is WIRED_HEADPHONES and the change is stored and sent. A second broadcast with the
            // same result sends nothing.
            if (!currentOutput.equals(audioOutput)) {
                Logger.log(TAG, "___________________ AUDIO OUTPUT DEVICE:" + audioOutput);
                this.currentOutput = audioOutput;
                MobilityActions.recordingHandlerAudioOutputChanged(context, audioOutput);
            }
        }
    }


    // Picks the preferred output: Bluetooth, then wired, then speaker, then earpiece.
    private static String resolveOutputDevice(AudioDeviceInfo[] audioDevices) {
        // A2DP and SCO both map to the Bluetooth label, and headphones and headset both map to the
        // wired label. Other types are dropped. Example: speaker, earpiece and A2DP present gives
        // BLUETOOTH_AUDIO_DEVICE.
        ArrayList<String> receivedAudioDeviceNames = new ArrayList<String>();

        if (audioDevices != null) {
            for (AudioDeviceInfo info : audioDevices) {
                if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    receivedAudioDeviceNames.add("BLUETOOTH_AUDIO_DEVICE");
                } else if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    receivedAudioDeviceNames.add("BLUETOOTH_AUDIO_DEVICE");
                } else if (info.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    receivedAudioDeviceNames.add("BUILTIN_SPEAKER");
                } else if (info.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    receivedAudioDeviceNames.add("BUILTIN_EARPIECE");
                } else if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    receivedAudioDeviceNames.add("WIRED_HEADPHONES");
                } else if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    receivedAudioDeviceNames.add("WIRED_HEADPHONES");
                }
            }
            if (receivedAudioDeviceNames.contains("BLUETOOTH_AUDIO_DEVICE")) {
                return "BLUETOOTH_AUDIO_DEVICE";
            } else if (receivedAudioDeviceNames.contains("WIRED_HEADPHONES")) {
                return "WIRED_HEADPHONES";
            } else if (receivedAudioDeviceNames.contains("BUILTIN_SPEAKER")) {
                return "BUILTIN_SPEAKER";
            } else if (receivedAudioDeviceNames.contains("BUILTIN_EARPIECE")) {
                return "BUILTIN_EARPIECE";
            }
        }
        // Reached when the array is null or holds none of the listed types.
        return "";
    }
}
