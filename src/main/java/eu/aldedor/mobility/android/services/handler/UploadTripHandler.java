/*
 * Turns upload-related intents into WorkManager jobs and app events. Upload requests enqueue one
 * unique work, named after the tag and run by UploadTripWorker, with a network constraint taken
 * from the wifi-only setting. Done and error intents are passed on as mobility events through
 * MobilityActions. Each request's id is saved in AppPreferences so that a later criteria change
 * can find and replace work that has not started. A forever observer on the unique work clears the
 * in-progress flag when the work fails or is cancelled.
 */
package eu.aldedor.mobility.android.services.handler;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.services.UploadTripWorker;
import eu.aldedor.mobility.android.util.Logger;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class UploadTripHandler implements MobilityService.IntentHandler {
    private static final String TAG = "UploadTripHandler";
    public Context context;
    /**
     * Live list of WorkInfo for the unique work. It is kept so the observer can detach itself and
     * so observeWork can tell whether an observer is already attached.
     */
    private LiveData<List<WorkInfo>> workLiveData;

    public UploadTripHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onIntent(Intent intent) {
        String action = intent.getAction();

        // Drive uploads and upload-all both go through scheduleUploadJob, which leaves work that
        // is already queued in place; only the force action replaces it.
        if(action.equals("eu.aldedor.mobility.android.upload_drive")) {
            final String driveFileName = intent.getStringExtra("eu.aldedor.mobility.android.drive_filename");
            final boolean isUploadAll = intent.getBooleanExtra("eu.aldedor.mobility.android.upload_all_param", false);
            scheduleUploadJob();
        }
        else if (action.equals("eu.aldedor.mobility.android.upload_done")) {
            fireUploadDone();
        } else if (action.equals("eu.aldedor.mobility.android.upload_error")) {
            fireUploadError(intent.getStringExtra("eu.aldedor.mobility.android.upload_error_message"));
        } else if (action.equals("eu.aldedor.mobility.android.upload_all")) {
            scheduleUploadJob();
        } else if ("eu.aldedor.mobility.android.force_upload_all".equals(action)) {
            forceRescheduleUploadJob();
        } else if (action.equals("eu.aldedor.mobility.android.upload_all_done")) {
            fireUploadAllDone();
        } else if (action.equals("eu.aldedor.mobility.android.upload_all_error")) {
            fireUploadAllError(intent.getStringExtra("eu.aldedor.mobility.android.upload_error_message"));
        } else if (action.equals("eu.aldedor.mobility.android.upload_criteria_chanegd")) {
            // The network constraint is rebuilt only for work that is still waiting; see
            // rescheduleIfPending.
            rescheduleIfPending();
        } else if (action.equals("eu.aldedor.mobility.android.clear_all_drives")) {
            // Cancelling by unique name stops queued or running upload work. If the observer is
            // attached, it then sees CANCELLED and clears the in-progress flag.
            cancelUploadJob();
        }
    }

    /**
     * Formats the bytes as uppercase hex with two digits per byte; the width keeps leading zeros,
     * and the sign argument 1 keeps the value non-negative. Example: bytes 0x0A and 0xFF give
     * width 4 and "0AFF".
     */
    public static String toHex(byte[] array) {
        BigInteger bi = new BigInteger(1, array);
        return String.format("%0" + (array.length * 2) + "X", bi);
    }

    /**
     * The fire methods pass the received outcome on as a mobility event, and the error variants
     * forward the message text unchanged.
     */
    public final void fireUploadError(String message) {
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.upload_error", message);
    }

    public final void fireUploadDone() {
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.upload_done");
    }

    public final void fireUploadAllError(String stringExtra) {
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.upload_all_error", stringExtra);
    }

    public final void fireUploadAllDone() {
        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.upload_all_done");
    }

    public final void cancelUploadJob() {
        WorkManager.getInstance(context).cancelUniqueWork("UploadTripHandler");
    }

    /**
     * Acts only when an upload work id has been stored; an empty stored id means nothing was
     * scheduled. A non-empty id must parse as a UUID, or UUID.fromString throws. Work still waiting
     * is replaced, so the new criteria apply to it.
     */
    public final void rescheduleIfPending() {
        AppPreferences appPreferences = new AppPreferences(context);
        String workId = appPreferences.getUploadTripWorkUUID();
        if (!workId.isEmpty()) {
            WorkInfo workInfo;
            try {
                // get() blocks the calling thread until WorkManager answers. An interrupted or
                // failed lookup leaves the work as it is.
                workInfo = WorkManager.getInstance(context).getWorkInfoById(UUID.fromString(workId)).get();
            } catch (InterruptedException | ExecutionException e) {
                return;
            }
            // Only ENQUEUED work is replaced. Running work keeps its old constraints, and finished
            // or unknown work is left alone.
            if (workInfo != null && workInfo.getState() == WorkInfo.State.ENQUEUED) {
                Logger.log(TAG, "Rescheduling upload job");
                forceRescheduleUploadJob();
            }
        }
    }

    /**
     * Unlike scheduleUploadJob, this uses REPLACE and no initial delay, so any existing upload
     * work of this name is cancelled and the new run can start as soon as the network constraint
     * holds. It does not attach the observer.
     */
    public final void forceRescheduleUploadJob() {
        Logger.log(TAG, "ForceRescheduleUploadJob");
        AppPreferences appPreferences = new AppPreferences(context);

        // The in-progress flag blocks both scheduling paths. Here it is cleared only by the
        // observer, on failure or cancellation.
        if (appPreferences.isUploadTripInProgress()) {
            Logger.log(TAG, "Upload already in progress. Aborting");
            return;
        }

        // Wifi-only maps to UNMETERED; otherwise any connection (CONNECTED) is enough.
        NetworkType networkType = MobilityApi.getUploadTripWifiOnly(context) ?
                NetworkType.UNMETERED :
                NetworkType.CONNECTED;
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(networkType).build();
        // Linear backoff of one minute: each time the worker asks for a retry, the delay grows by
        // one minute per attempt, giving 1, 2, 3 minutes and so on.
        OneTimeWorkRequest uploadWork = new OneTimeWorkRequest.Builder(UploadTripWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
                .build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniqueWork("UploadTripHandler",
                ExistingWorkPolicy.REPLACE,
                uploadWork);

        // Saved so that rescheduleIfPending can look up this exact request by id.
        appPreferences.setUploadTripWorkUUID(uploadWork.getId().toString());
    }

    public final void scheduleUploadJob() {
        Logger.log(TAG, "ScheduleUploadJob");
        AppPreferences appPreferences = new AppPreferences(context);

        if (appPreferences.isUploadTripInProgress()) {
            Logger.log(TAG, "Upload already in progress. Aborting");
            return;
        }

        NetworkType networkType = MobilityApi.getUploadTripWifiOnly(context) ?
                NetworkType.UNMETERED :
                NetworkType.CONNECTED;
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(networkType).build();
        OneTimeWorkRequest uploadWork = new OneTimeWorkRequest.Builder(UploadTripWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
                .setInitialDelay(15, TimeUnit.SECONDS)
                .build();
        WorkManager workManager = WorkManager.getInstance(context);
        // With KEEP, this request is dropped while work of this name is queued or running, so
        // several requests inside the 15 second delay end up as one run.
        workManager.enqueueUniqueWork("UploadTripHandler",
                ExistingWorkPolicy.KEEP,
                uploadWork);

        appPreferences.setUploadTripWorkUUID(uploadWork.getId().toString());
        observeWork();
    }

    /**
     * Attaches workObserver at most once at a time: a fresh LiveData is fetched only when none
     * exists or the previous observer has removed itself. observeForever must run on the main
     * thread, and the observer stays attached until it removes itself in a terminal state.
     */
    public final void observeWork() {
        if(workLiveData == null || !workLiveData.hasObservers()) {
            workLiveData = WorkManager.getInstance(context)
                    .getWorkInfosForUniqueWorkLiveData("UploadTripHandler");
            Logger.log(TAG, "Adding observer to work");
            workLiveData.observeForever(workObserver);
        }
    }

    public Observer<List<WorkInfo>> workObserver = new Observer<List<WorkInfo>>() {
        @Override public void onChanged(List<WorkInfo> workInfos) {
            // Only the first WorkInfo is read. An empty list, as seen before any work exists, is
            // ignored.
            if (workInfos.size() > 0) {
                WorkInfo workInfo = workInfos.get(0);

                switch (workInfo.getState()) {
                    case SUCCEEDED:
                        Logger.log(TAG, "Work UploadTripHandler finished with Success");
                        // Terminal states detach the observer, so the next scheduleUploadJob
                        // attaches a new one. On success the in-progress flag is left as it is.
                        workLiveData.removeObserver(this);
                        break;
                    case FAILED:
                        Logger.log(TAG, "Work UploadTripHandler failed");
                        AppPreferences appPreferences = new AppPreferences(getContext(UploadTripHandler.this));
                        // Clearing the flag lets later schedule calls enqueue again after a failed
                        // run.
                        appPreferences.setUploadTripInProgress(false);
                        workLiveData.removeObserver(this);
                        break;
                    case CANCELLED:
                        Logger.log(TAG, "Work UploadTripHandler was canceled");
                        AppPreferences appPreferences2 = new AppPreferences(getContext(UploadTripHandler.this));
                        appPreferences2.setUploadTripInProgress(false);
                        workLiveData.removeObserver(this);
                        break;
                    case BLOCKED:
                        Logger.log(TAG, "Work UploadTripHandler is blocked");
                        break;
                    case ENQUEUED:
                        break;
                    case RUNNING:
                        break;
                }
            }
        }
    };

    public static Context getContext(UploadTripHandler uploadTripHandler) {
        return uploadTripHandler.context;
    }

    public static String getTimezoneOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // Offset of the default zone at the current instant, so daylight saving time is included.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Hours and minutes are formatted from their absolute values and the sign is added
        // afterwards. Example: -12600000 ms gives -3 hours and -210 % 60 = -30 minutes, printed as
        // 03:30 and then "-03:30".
        String offset = String.format(Locale.getDefault(), "%02d:%02d",
                Math.abs(offsetInMillis / 3600000),
                Math.abs((offsetInMillis / 60000) % 60));
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }
}
