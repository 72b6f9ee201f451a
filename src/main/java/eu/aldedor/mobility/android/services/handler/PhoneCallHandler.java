/*
 * Turns telephony call-state changes into MobilityActions call events for incoming calls that are
 * received, answered, ended or missed, and outgoing calls that are started or ended.
 * setSensingEnabled subscribes and unsubscribes, through a TelephonyCallback on API 31 and newer
 * (only when READ_PHONE_STATE is granted) or through this PhoneStateListener itself on older
 * versions. onIntent drives it on start_recording and stop_recording. Both paths feed
 * handleCallState, which infers the call direction from the previous state kept in static fields,
 * so that state is shared by every instance.
 */
package eu.aldedor.mobility.android.services.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.Logger;

import java.util.Date;

public class PhoneCallHandler extends PhoneStateListener implements MobilityService.IntentHandler {

    private static final String logTag = PhoneCallHandler.class.getSimpleName();

    private Context context;

    /**
     * Starts at IDLE, so a first IDLE report is ignored as a repeat; these fields are static and
     * outlive any one instance.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callDate;
    private static String callNumber;

    static boolean isIncoming;

    TelephonyManager telephonyManager;
    /**
     * Created only on API 31 and newer; it passes a null number, so on this path RINGING reports a
     * null number and later events report "".
     */
    private CallStateCallback telephonyCallback = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? new CallStateCallback() {
        @Override
        public void onCallStateChanged(int state) {
            handleCallState(state, null);
        }
    } : null;

    public PhoneCallHandler(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        AppPreferences preferences = new AppPreferences(context);
        // Registration follows the metadata sensing preference from construction on, before any
        // intent arrives.
        setSensingEnabled(preferences.getMetaDataSensingEnabled());
    }

    protected void notifyOutgoingStarted(Context context, String number, Date start) {
        Logger.log(logTag, "onOutgoingCallStarted()");
        MobilityActions.callOutgoingStarted(context, number);
    }

    protected void notifyOutgoingEnded(Context context, String number, Date start, Date end) {
        Logger.log(logTag, "onOutgoingCallEnded()");
        MobilityActions.callOutgoingEnded(context, number);
    }

    protected void notifyIncomingReceived(Context context, String number, Date start) {
        Logger.log(logTag, "onIncomingCallReceived()");
        MobilityActions.callIncomingReceived(context, number);
    }

    protected void notifyIncomingAnswered(Context context, String number, Date start) {
        Logger.log(logTag, "onIncomingCallAnswered()");
        MobilityActions.callIncomingAnswered(context, number);
    }

    protected void notifyIncomingEnded(Context context, String number, Date start, Date end) {
        Logger.log(logTag, "onIncomingCallEnded()");
        MobilityActions.callIncomingEnded(context, number);
    }

    protected void notifyIncomingMissed(Context context, String number, Date start) {
        Logger.log(logTag, "onIncomingMissedCall()");
        MobilityActions.callIncomingMissed(context, number);
    }

    public void setSensingEnabled(Boolean enabled) {
        if (this.telephonyManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (enabled) {
                // Clearing with LISTEN_NONE first leaves a single call-state subscription, however
                // often sensing is enabled.
                this.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                this.telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                this.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        } else {
            // Without READ_PHONE_STATE, nothing is registered or unregistered on this path.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (enabled) {
                    try {
                        // Unregistering first keeps the same callback from being registered twice;
                        // the exception raised when it was not registered is logged and ignored.
                        this.telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (Exception e) {
                        Logger.log(logTag, e.getMessage());
                    }
                    try {
                        this.telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
                    } catch (Exception e) {
                        Logger.log(logTag, e.getMessage());
                    }
                } else {
                    try {
                        this.telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (Exception e) {
                        Logger.log(logTag, e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onIntent(Intent intent) {
        String action = intent.getAction();

        if (action.equals("eu.aldedor.mobility.android.start_recording")) {
            AppPreferences preferences = new AppPreferences(this.context);
            setSensingEnabled(preferences.getMetaDataSensingEnabled());
        } else if (action.equals("eu.aldedor.mobility.android.stop_recording")) {
            setSensingEnabled(false);
        }
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        handleCallState(state, phoneNumber);
    }

    private void handleCallState(int state, String phoneNumber) {
        // Changes that arrive while not recording are dropped before lastState is updated, so the
        // first change after recording resumes is compared with the state from before.
        if (new AppPreferences(context).getIsRecording() != true) return;
        if (lastState == state) return;
        // A callNumber left null by a RINGING without a number becomes "" on the next change.
        if (callNumber == null) callNumber = "";


        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Trace: IDLE→RINGING→IDLE gives received, then missed; IDLE→RINGING→OFFHOOK→IDLE
                // gives received, answered, then incoming ended; IDLE→OFFHOOK→IDLE gives outgoing
                // started, then ended.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    // missed incoming call
                    notifyIncomingMissed(context, callNumber, callDate);
                } else if (isIncoming) {
                    // isIncoming stays true from RINGING through an answered call, so an answered
                    // incoming call ends here.
                    notifyIncomingEnded(context, callNumber, callDate, new Date());
                } else {
                    notifyOutgoingEnded(context, callNumber, callDate, new Date());
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK without a ring before it counts as outgoing. No number is captured for
                // outgoing calls, so callNumber is set to "".
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callNumber = "";
                    callDate = new Date();
                    notifyOutgoingStarted(context, callNumber, callDate);
                } else {
                    // Answering keeps the number captured at RINGING and resets callDate to the
                    // time of the answer.
                    isIncoming = true;
                    callDate = new Date();
                    notifyIncomingAnswered(context, callNumber, callDate);
                }
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callDate = new Date();
                callNumber = phoneNumber;
                notifyIncomingReceived(context, phoneNumber, callDate);
                break;
        }

        lastState = state;
    }

    /**
     * Combines TelephonyCallback with CallStateListener, so one object can be passed to
     * registerTelephonyCallback and receive call-state changes.
     */
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

}
