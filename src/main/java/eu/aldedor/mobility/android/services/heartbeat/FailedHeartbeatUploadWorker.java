/*
 * Re-sends heartbeats that earlier uploads marked as failed, as a WorkManager job. doWork gathers
 * the current driver's heartbeats whose ids are listed in the FailedHeartbeat box, posts them as
 * one JSON array, and asks for a retry only when the response handler flags a non-400 failure. A
 * successful post deletes the batch together with its failure records, and cancels the
 * failed-upload job once none remain. A 400 reply is read per heartbeat: rejected ones have their
 * retry count raised or are dropped after enough tries, while unrejected ones are posted again in
 * a smaller batch.
 */
package eu.aldedor.mobility.android.services.heartbeat;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import cz.msebera.android.httpclient.Header;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.FailedHeartbeat;
import eu.aldedor.mobility.android.database.entities.FailedHeartbeat_;
import eu.aldedor.mobility.android.database.entities.Heartbeat;
import eu.aldedor.mobility.android.database.entities.Heartbeat_;
import eu.aldedor.mobility.android.network.DriverCopilotApi;
import eu.aldedor.mobility.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailedHeartbeatUploadWorker extends Worker {

    private static final String TAG = FailedHeartbeatUploadWorker.class.getSimpleName();
    /**
     * Set only by a non-400 failure; a 400 reply, or a 400 body that fails to parse as JSON,
     * leaves it false, so doWork reports success for those.
     */
    private boolean uploadFailed = false;

    public static String getTag() {
        return TAG;
    }

    public FailedHeartbeatUploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // uploadFailed is read as soon as this returns, so the outcome only counts if the response
        // callback has already run by then.
        uploadNewHeartbeats();
        if (uploadFailed) {
            return Result.retry();
        }
        return Result.success();
    }

    private void uploadHeartbeats(List<Heartbeat> heartbeatList) {

        final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        Gson gson = new Gson();
        // The whole list becomes one JSON array, so the server's answer covers the batch as sent
        // and its error entries line up with list positions.
        final JsonElement jsonArray = gson.toJsonTree(heartbeatList);

        com.loopj.android.http.AsyncHttpResponseHandler requestCallback = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Success covers the whole batch, so every sent heartbeat and its failed-id
                // record are handled together before the handler is told.
                MobilityDatabase.getStore(getApplicationContext()).boxFor(Heartbeat.class).remove(heartbeatList);
                long[] sentIds = new long[heartbeatList.size()];
                for (int i = 0; i < sentIds.length; i++) {
                    sentIds[i] = heartbeatList.get(i).id;
                }
                final io.objectbox.Box<FailedHeartbeat> failedBox = MobilityDatabase.getStore(getApplicationContext()).boxFor(FailedHeartbeat.class);
                // Failure records are matched by the heartbeat ids they point to, not by their own
                // ids; e.g. sending heartbeats 7 and 9 deletes the records that hold
                // failedHeartbeatId 7 or 9.
                failedBox.query().in(FailedHeartbeat_.failedHeartbeatId, sentIds).build().remove();
                // Records of other drivers or of heartbeats outside this batch stay in the box;
                // the job is cancelled only when the box is completely empty.
                if (failedBox.count() == 0) {
                    HeartbeatHandler.getInstance(getApplicationContext()).cancelFailedHeartbeatUpload(getApplicationContext());
                }
                Logger.log(FailedHeartbeatUploadWorker.getTag(), "Number of failed heartbeats uploaded successfully " + heartbeatList.size());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.log(FailedHeartbeatUploadWorker.getTag(), "Failed Heartbeat upload failure: " + e.getMessage());
                // Only status 400 gets per-heartbeat handling; any other status marks the run for
                // a retry.
                if (statusCode == 400) {
                    final String errorResponseString = new String(errorResponse);
                    try {
                        // One error object per sent heartbeat; an empty object means that heartbeat can be re-sent
                        JSONArray errorArrays = new JSONArray(errorResponseString);
                        List<Heartbeat> retryList = new ArrayList<>();
                        // The loop assumes the i-th error object belongs to the i-th heartbeat
                        // that was sent.
                        for (int heartbeatIndex = 0; heartbeatIndex < errorArrays.length(); heartbeatIndex++) {
                            JSONObject errorObject = errorArrays.getJSONObject(heartbeatIndex);
                            if (errorObject.keys().hasNext()) {
                                final io.objectbox.Box<FailedHeartbeat> heartbeatFailedBox = MobilityDatabase.getStore(getApplicationContext()).boxFor(FailedHeartbeat.class);
                                FailedHeartbeat failedHeartbeat = heartbeatFailedBox
                                        .query()
                                        .equal(FailedHeartbeat_.failedHeartbeatId, heartbeatList.get(heartbeatIndex).id)
                                        .build().findFirst();
                                // A rejected heartbeat that has no failure record is left as it
                                // is.
                                if (failedHeartbeat != null) {
                                    // A heartbeat whose record already has 6 or more retries is
                                    // deleted along with its record; one at 5 goes to 6 and is
                                    // kept for a later run.
                                    if (failedHeartbeat.getRetryCount() >= 6) {
                                        MobilityDatabase.getStore(getApplicationContext()).boxFor(Heartbeat.class).remove(heartbeatList.get(heartbeatIndex));
                                        heartbeatFailedBox.remove(failedHeartbeat);
                                    } else {
                                        failedHeartbeat.setRetryCount(failedHeartbeat.getRetryCount() + 1);
                                        heartbeatFailedBox.put(failedHeartbeat);
                                    }
                                }
                            } else {
                                // E.g. for a reply of two objects where only the second has keys,
                                // the first heartbeat is re-sent alone and the second one's retry
                                // count is raised.
                                retryList.add(heartbeatList.get(heartbeatIndex));
                            }
                        }
                        if (retryList.size() > 0) {
                            // The re-send goes through this same method with a fresh handler, so
                            // its own 400 reply is split again, and a non-400 failure there also
                            // sets uploadFailed.
                            uploadHeartbeats(retryList);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    uploadFailed = true;
                }
            }
        };

        // Auth headers are added to the shared client only when a token is stored; with an empty
        // token the request goes out without them.
        String userToken = appPreferences.getDriverToken();
        if (!userToken.isEmpty()) {
            DriverCopilotApi.client.addHeader("Authorization", "Token " + userToken);
            DriverCopilotApi.client.addHeader("Accept", "application/json");
        }

        // Synchronous mode lets the handler run its callbacks on the calling worker thread instead
        // of posting them to a Looper.
        requestCallback.setUseSynchronousMode(true);
        DriverCopilotApi.postJson(getApplicationContext(),
                appPreferences.getTripUploadURLPrefix(),
                "heartbeat/",
                jsonArray.getAsJsonArray(),
                requestCallback);
    }

    private void uploadNewHeartbeats() {
        final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        // Ids of heartbeats that have a failure record; these are the only heartbeats this job
        // sends.
        long[] ids = MobilityDatabase.getStore(getApplicationContext())
                .boxFor(FailedHeartbeat.class)
                .query()
                .build()
                .property(FailedHeartbeat_.failedHeartbeatId)
                .findLongs();

        // Only heartbeats of the current driver are picked, with the user field compared as an
        // exact case-sensitive string; if nothing matches, an empty array is still posted.
        List<Heartbeat> heartbeats = MobilityDatabase.getStore(getApplicationContext())
                .boxFor(Heartbeat.class)
                .query()
                .equal(Heartbeat_.user, String.valueOf(appPreferences.getDriverId()), io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
                .in(Heartbeat_.id, ids)
                .build().find();

        uploadHeartbeats(heartbeats);
    }

}
