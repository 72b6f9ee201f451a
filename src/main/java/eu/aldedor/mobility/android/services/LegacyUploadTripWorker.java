/*
 * Uploads stored trip files to the trip endpoint as a WorkManager job. doWork sets an in-progress
 * preference, runs uploadAll, and maps the shared failed flag to retry or success. uploadAll first
 * retries deletions recorded in preferences, then lists the drive_ files in app storage, leaves
 * out the file of a recording in progress, and hands each remaining name to uploadTrip. uploadTrip
 * reads the Drive object and clears trips that have no points or are too short. For the rest it
 * builds form parameters with a zlib-compressed protobuf track and posts them. A successful upload
 * deletes the file, and a failed one sets failed so the whole job is retried.
 */
package eu.aldedor.mobility.android.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.protobuf.AbstractMessageLite;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.Drive;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;
import eu.aldedor.mobility.android.network.DriverCopilotApi;
import eu.aldedor.mobility.android.services.handler.UploadTripHandler;
import eu.aldedor.mobility.android.util.EventMapper;
import eu.aldedor.mobility.android.util.Logger;
import eu.aldedor.mobility.android.util.ObjectStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Deflater;

/**
 * Legacy uploader
 *
 */
public class LegacyUploadTripWorker extends Worker {
    public static final String logTag = LegacyUploadTripWorker.class.getSimpleName();

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Static bridge to the instance deleteFile. The anonymous response handler calls it, passing
     * the outer worker as LegacyUploadTripWorker.this.
     */
    public static boolean deleteFileFor(LegacyUploadTripWorker worker, Context context, String filename) {
        return worker.deleteFile(context, filename);
    }

    /**
     * Shared failure flag. Every failure path in uploadAll, uploadTrip and the upload handler sets
     * it to true, and nothing in this class sets it back. doWork reads it once at the end to
     * choose between retry and success.
     */
    public boolean failed = false;

    public LegacyUploadTripWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The in-progress flag is set before uploading and cleared in finally, whatever uploadAll
        // throws.
        AppPreferences mAppPreferences = new AppPreferences(getApplicationContext());
        mAppPreferences.setUploadTripInProgress(true);

        try {
            uploadAll();
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Logger.log(logTag, ex.getMessage());
            }
            ex.printStackTrace();
            failed = true;
        } finally {
            mAppPreferences.setUploadTripInProgress(false);
            // Because the return sits in finally, the result is always retry or success. An
            // exception from uploadAll is logged, swallowed and turned into retry through failed.
            if (failed) {
                return ListenableWorker.Result.retry();
            } else {
                return ListenableWorker.Result.success();
            }
        }
    }

    public final void uploadTrip(final Context context, final String filename, final boolean trackUpload) {
        final AppPreferences appPreferences = new AppPreferences(context);

        // setup legacy request
        final RequestParams requestParams = new RequestParams();

        // A name in the failed-to-delete set belongs to a trip that was already uploaded, so it is
        // only deleted again and never re-sent. The method returns right after a match, which also
        // stops the for-each from continuing over a set it has just changed. The set is saved only
        // when the delete succeeds.
        Set<String> failedToDeleteDriveFilenames = appPreferences.getFailedToDeleteDriveFilenames();
        if (failedToDeleteDriveFilenames.size() > 0) {
            for (String s : failedToDeleteDriveFilenames) {
                if (filename.equals(s)) {
                    if (deleteFile(context, filename)) {
                        failedToDeleteDriveFilenames.remove(s);
                        appPreferences.setFailedToDeleteDriveFilenames(failedToDeleteDriveFilenames);
                    }
                    return;
                }
            }
        }

        Logger.log(logTag, "upload() filename: " + filename);

        // A null result while the file still exists counts as a failed read: failed is set and the
        // file is kept for the next run. A null result with no file on disk falls through to the
        // else branch below, which clears the drive.
        Drive drive = (Drive) ObjectStorage.readObject(context, filename);

        Logger.log(logTag, "Serialization.deserializeObject drive: " + drive);

        if (drive != null) {
            Logger.log(logTag, "drive.points: " + drive.points);

        } else {
            //Drive is null. Maybe missing file or drive is broken
            if(fileExists(context,filename)){
                Logger.log(logTag, "deserialization of " + filename + " failed");

                failed = true;
                return;
            }
        }

        // The distance test is a not-less-than comparison against the km minimum. For example,
        // with a 0.5 km minimum a 0.3 km trip is cleared, while a 0.5 km trip is uploaded.
        if (drive != null && drive.points >= 1 && !(drive.getDistance() < appPreferences.getMinTripDistanceInKm())) {
            String tripName = drive.getName();
            // An unnamed trip gets the default name plus its start time formatted in the device's
            // first locale. The start is getStartTime, else getStartSystemTime when that is
            // positive, else the current time that Calendar.getInstance already holds.
            if (tripName.isEmpty()) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat(appPreferences.getDefaultTripDateFormat(),
                        androidx.core.os.ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0));
                final Calendar cal = Calendar.getInstance();
                if (drive.getStartTime() > 0) {
                    cal.setTimeInMillis(drive.getStartTime());
                } else if (drive.getStartSystemTime() > 0) {
                    cal.setTimeInMillis(drive.getStartSystemTime());
                }
                tripName = appPreferences.getDefaultTripName() + " " + dateFormat.format(cal.getTime());
            }

            requestParams.put("name", tripName);

            Logger.log(logTag, "appPreferences.getDefaultTripName() -> " + appPreferences.getDefaultTripName());

            Logger.log(logTag, "requestParams -> filename: " + filename + ", tripName: " + tripName);

            requestParams.put("start_time", Long.toString(drive.getStartTime()));
            requestParams.put("start_system_time", Long.toString(drive.getStartSystemTime()));
            requestParams.put("end_time", Long.toString(drive.getEndTime()));

            requestParams.put("timezone", UploadTripHandler.getTimezoneOffsetString());

            requestParams.put("recording_auto_started", drive.isRecordingAutoStarted());
            requestParams.put("recording_auto_stopped", drive.isRecordingAutoStopped());

            requestParams.put("is_beacon_started", drive.isCloseToBeaconStarted());
            requestParams.put("is_beacon_stopped", drive.isCloseToBeaconStopped());

            // The start point is the first entry of filterGPSLoggerPoints, while the end point
            // comes from getLastPoint.
            GPSLoggerPoint p = drive.filterGPSLoggerPoints().get(0);
            requestParams.put("start_point", Double.toString(p.latitude) + "," + Double.toString(p.longitude) + "");
            p = drive.getLastPoint();
            requestParams.put("end_point", p.latitude + "," + p.longitude);

            // compression(deflate)
            requestParams.put("compression", "zlib");

            // The Authorization header is added to the shared client only when the token is
            // non-empty.
            String driverToken = appPreferences.getDriverToken();
            if (!driverToken.isEmpty()) {
                DriverCopilotApi.client.addHeader("Authorization", "Token " + driverToken);
            }

            // Driver id, token and vehicle id are sent only when a driver id other than 0 is
            // stored.
            int driverId = appPreferences.getDriverId();
            if (driverId != 0) {
                requestParams.put("driver_id", Integer.toString(driverId));

                requestParams.put("driver_token", appPreferences.getDriverToken());

                int vehicleId = appPreferences.getVehicleId();
                requestParams.put("vehicle_id", vehicleId);
            }

            // hash_key is the hex form of SHA-256 over the decimal start time, the driver token
            // and the shared-secret preference, concatenated in that order. If SHA-256 is
            // unavailable, the empty string is sent instead.
            String hashKey = "";
            String clearString = Long.toString(drive.getStartTime()) + driverToken + appPreferences.getSharedSecret();

            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.reset();
                byte[] msgDigest = messageDigest.digest(clearString.getBytes());
                hashKey = UploadTripHandler.toHex(msgDigest);
            } catch (NoSuchAlgorithmException e) {
                Logger.log(logTag, "HashKey creation failed. " + e.getMessage());
            }

            requestParams.put("hash_key", hashKey);

            Context mContext = context;

            // If package info cannot be read, the app version is sent as 0.0.0.
            PackageInfo packageInfo = null;
            try {
                packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Logger.log(logTag, "package info failed. " + e.getMessage());
            }

            Integer major = 0, minor = 0, patch = 0;
            // The regexes cut leading non-digits, then everything from the first character that is
            // neither a digit nor a dot. For example, "v2.10.3-beta" becomes "2.10.3", which gives
            // 2, 10 and 3. Any missing part stays 0.
            if (packageInfo != null) {
                // Retrieve version code
                String versionString = packageInfo.versionName.replaceAll("^[^\\d]*", "").replaceAll("[^\\d.].*$", "");

                String[] parts = versionString.split("\\.");
                if (parts.length >= 1) {
                    major = Integer.valueOf(parts[0]);
                    if (parts.length >= 2) {
                        minor = Integer.valueOf(parts[1]);
                        if (parts.length >= 3) {
                            patch = Integer.valueOf(parts[2]);
                        }
                    }
                }
            }

            requestParams.put("version_major", major);
            requestParams.put("version_minor", minor);
            requestParams.put("version_patch", patch);

            // The fixed SDK version string is split the same way, after removing every character
            // that is not a digit or a dot: "3.1.39" gives 3, 1 and 39.
            String sdkVersion = "3.1.39";

            String[] parts = sdkVersion.replaceAll("[^\\d.]", "").split("\\.");
            if (parts.length >= 1) {
                int sdkMajor = Integer.parseInt(parts[0]);
                int sdkMinor = 0;
                if (parts.length >= 2) {
                    sdkMinor = Integer.parseInt(parts[1]);
                }
                int sdkPatch = 0;
                if (parts.length >= 3) {
                    sdkPatch = Integer.parseInt(parts[2]);
                }

                requestParams.put("sdk_version_major", sdkMajor);
                requestParams.put("sdk_version_minor", sdkMinor);
                requestParams.put("sdk_version_patch", sdkPatch);
            }

            requestParams.put("system", "Android");
            // system_version is the numeric API level.
            requestParams.put("system_version", Integer.toString(android.os.Build.VERSION.SDK_INT));
            requestParams.put("brand", android.os.Build.BRAND);
            requestParams.put("manufacturer", android.os.Build.MANUFACTURER);
            requestParams.put("model", android.os.Build.MODEL);

            requestParams.put("start_ntp_time", Long.toString(drive.getStartNtpTimestamp()));
            requestParams.put("mock_points", Integer.toString(drive.getMockPoints()));

            requestParams.put("emotion", "1");
            // device joins the stored device specs and several trip flags into one comma-separated
            // string.
            requestParams.put("device", appPreferences.getDeviceSpecs() + ",deltaTime:" + drive.getDeltaTime() + ", recording_auto_started:" + drive.isRecordingAutoStarted() + ", recording_auto_stopped:" + drive.isRecordingAutoStopped() + ", smartphone_service_trip:true");

            // When the drive has no stored filename, a random UUID with a .txt suffix is sent
            // instead.
            if (drive.getFilename() == null || drive.getFilename().isEmpty()) {
                requestParams.put("filename", UUID.randomUUID().toString() + ".txt");
            } else {
                requestParams.put("filename", drive.getFilename());
            }

            requestParams.put("schema", "events.proto");

            // The drive is converted to the legacy protobuf message, and its bytes are compressed
            // with a default Deflater. That produces zlib-wrapped output, which matches the
            // compression field sent above.
            EventMapper eventsMapper = new EventMapper();
            AbstractMessageLite message = eventsMapper.toLegacyCollection(drive);

            Deflater compressor = new Deflater();
            compressor.setInput(message.toByteArray());
            compressor.finish();

            Logger.log(logTag, "compressor start baos - Trip name: " + tripName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Deflate drains into an 8 KiB buffer until it is finished, and only the byte count
            // returned by each call is written. end() then releases the native deflater.
            byte[] buf = new byte[8192];
            while (!compressor.finished()) {
                baos.write(buf, 0, compressor.deflate(buf));
                Logger.log(logTag, "while (!compressor.finished()) - Trip name: " + tripName);
            }

            compressor.end();
            Logger.log(logTag, "compressor end() - Trip name: " + tripName);

            // Empty compressed output counts as a failure: failed is set and the file stays on
            // disk for the next attempt.
            if (baos.size() == 0) {
                Logger.log(logTag, "Compressed output array size is 0. Skipping");

                failed = true;

                return;
            }

            Logger.log(logTag, "Compressed size array is: " + baos.size());
            // The in-memory compressed bytes are sent as the track form part.
            ByteArrayInputStream gzpByteArrayInputStream = new ByteArrayInputStream(baos.toByteArray());

            if (gzpByteArrayInputStream.available() == 0) {
                Logger.log(logTag, "Compressed InputStream size is 0");

                failed = true;

                return;
            }

            Logger.log(logTag, "Compressed size stream is: " + gzpByteArrayInputStream.available());

            requestParams.put("track", gzpByteArrayInputStream);

            Logger.log(logTag, "AldedorClient.uploadTrip: " + filename + ", Trip name: " + tripName);

            com.loopj.android.http.AsyncHttpResponseHandler uploadTripHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int responseCode, Header[] headers, byte[] bytes) {

                    // On success the local file is deleted. If that delete fails, the name goes
                    // into the failed-to-delete set so that later runs delete the file instead of
                    // sending it again.
                    final boolean fileDeleted = deleteFileFor(LegacyUploadTripWorker.this,context, filename);
                    Logger.log(getLogTag(), "Trip uploaded successfully with filename: " + filename + ", and was deleted after: " + fileDeleted);

                    if (!fileDeleted) {
                        Set<String> failedToDeleteDriveFilenames = appPreferences.getFailedToDeleteDriveFilenames();
                        failedToDeleteDriveFilenames.add(filename);

                        appPreferences.setFailedToDeleteDriveFilenames(failedToDeleteDriveFilenames);
                    }

                    // uploadDone is sent for each uploaded trip, and uploadAllDone only once the
                    // count of unsynced trips reaches 0.
                    MobilityActions.uploadDone(context);

                    if (MobilityApi.getNumberOfUnsyncedTrips(context) == 0) {
                        MobilityActions.uploadAllDone(context);
                    }
                }

                @Override
                public void onFailure(int responseCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    Logger.log(getLogTag(), "Error uploading trip, status: " + responseCode + ", headers: " + Arrays.toString(headers));

                    Logger.log(getLogTag(), "Error uploading trip throwable:"+throwable );

                    // Setting failed makes doWork return retry. The file is not deleted, so the
                    // trip is sent again on the next run.
                    failed = true;

                    if (bytes != null) {
                        String asString = new String(bytes);
                        Logger.log(getLogTag(), "Error uploading trip bytes: " + asString);
                    }


                    if ( throwable.getCause() instanceof ConnectTimeoutException) {
                        Logger.log(getLogTag(), "Error uploading trip timeout ocured.");
                    }


                    if (bytes != null) {
                        String asString = new String(bytes);
                        Logger.log(getLogTag(), "Error uploading trip bytes: " + asString);
                    }
                }
            };

            // Synchronous mode makes the handler run its callbacks directly on the thread that
            // sends the request, instead of posting them to a Looper. doWork only sees a failure
            // from onFailure if that callback has run before uploadAll returns.
            uploadTripHandler.setUseSynchronousMode(true);

            DriverCopilotApi.postTrip(appPreferences.getTripUploadURLPrefix(), requestParams, uploadTripHandler);
        } else {
            Logger.log(logTag, "drive is null or there is no gps points");
            // Reached when the drive is null with no file on disk, has no points, or is shorter
            // than the minimum. The log lines record which case applied.
            Logger.log(logTag, "drive == null:" + (drive == null));
            if (drive != null) {
                Logger.log(logTag, "drive.getEvents() == null:" + (drive.getEvents() == null));
                if (drive.getGpsLoggerPoints() != null) {
                    Logger.log(logTag, "drive.getGpsLoggerPoints().isEmpty():" + drive.getGpsLoggerPoints().isEmpty());
                }
                if (drive.getEvents() != null) {
                    Logger.log(logTag, "drive.getEvents().isEmpty():" + drive.getEvents().isEmpty());
                }

                if (drive.getDistance() < appPreferences.getMinTripDistanceInKm()) {
                    Logger.log(logTag, "drive.getDistance(): " + drive.getDistance());
                }
            }

            // deletes drive which is not uploaded
            MobilityActions.clearDrive(context, filename);
        }
    }

    /**
     * Deletes the file of that name in app storage. Returns false when the file is missing or
     * could not be removed.
     */
    public final boolean deleteFile(Context context, String filename) {
        File file = new File(context.getFilesDir(), filename);
        boolean fileDeleted = file.delete();

        return fileDeleted;
    }

    public final void uploadAll() {
        if (getApplicationContext()!= null) {
            Logger.log(logTag, "uploadAll()");

            AppPreferences appPreferences = new AppPreferences(getApplicationContext());

            // Retries deletions left over from earlier successful uploads. An explicit iterator
            // allows deleted names to be removed during the loop, and the pruned set is saved once
            // at the end.
            Set<String> failedToDeleteDriveFilenames = appPreferences.getFailedToDeleteDriveFilenames();
            if (failedToDeleteDriveFilenames.size() > 0) {
                Logger.log(logTag, "Deleting files failed to delete before");

                for (Iterator<String> filenameIterator = failedToDeleteDriveFilenames.iterator(); filenameIterator.hasNext(); ) {
                    String filename = filenameIterator.next();
                    boolean fileDeleted = deleteFile(getApplicationContext(), filename);
                    Logger.log(logTag, "File " + filename + " deleted:" + fileDeleted);

                    if (fileDeleted) {
                        filenameIterator.remove();
                    }
                }

                appPreferences.setFailedToDeleteDriveFilenames(failedToDeleteDriveFilenames);
            }

            // Only files whose names start with drive_ count as trips. Arrays.sort orders File
            // objects by path, and since they share one folder, their names set the upload order.
            File[] driveFiles = getApplicationContext().getFilesDir().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("drive_");
                }
            });
            Arrays.sort(driveFiles);

            Logger.log(logTag, "driveFiles.length: " + driveFiles.length);

            // With no trip files, uploadAllDone is sent and the job succeeds unless failed was
            // already set.
            if (driveFiles.length == 0) {
                MobilityActions.uploadAllDone(getApplicationContext());
                return;
            }

            boolean isRecording = appPreferences.getIsRecording();

            String currentDriveFilename = appPreferences.getCurrentDriveFile();

            Logger.log(logTag, "--------------------------------");
            Logger.log(logTag, "currentDriveFilename: " + currentDriveFilename);
            Logger.log(logTag, "isRecording: " + isRecording);

            List<File> filesToUpload = new ArrayList<File>();

            // While recording with a known current file, that file is never uploaded. For example,
            // with drive_1 and drive_2 present and drive_2 current, only drive_1 is sent.
            if (isRecording && !currentDriveFilename.isEmpty()) {
                Logger.log(logTag, "isRecording --> driveFiles.length: " + driveFiles.length);

                // One file or none, together with an existing current file, means there is nothing
                // to send yet, so failed makes the job retry later. With one file and no current
                // file on disk, the loop below still uploads that one file.
                if (driveFiles.length <= 1) {
                    if (fileExists(getApplicationContext(),currentDriveFilename)) {
                        failed = true;
                        return;
                    }
                }

                Logger.log(logTag, "currentDriveFilename: " + currentDriveFilename);

                // recording in progress:

                // if driveFiles.length > 1 --> upload all driveFiles except driveFiles.get(driveFiles.length - 1) == currentDriveFilename
                // if driveFiles.length == 1 --> && driveFiles.get(0) == currentDriveFilename --> Don't upload anything
                // if driveFiles.length == 0 --> don't upload anything

                for (File f : driveFiles) {
                    Logger.log(logTag, "UploadTripWorker File f : driveFiles: " + f.getName());
                    if (!f.getName().equals(currentDriveFilename)) {
                        filesToUpload.add(f);
                    }
                }
            } else {
                filesToUpload.addAll(Arrays.asList(driveFiles));
            }

            // Files are uploaded one after another. A failure in one sets failed, but the loop
            // still tries all the remaining files.
            for (File f : filesToUpload) {
                String dbgString = f.getName();
                Logger.log(logTag, "> MobilityActions.uploadDrive: " + dbgString);

                uploadTrip(getApplicationContext(), dbgString, true);
            }
        } else {
            // Application context is not set, mark as failed so the work is retried
            failed = true;
        }
    }


    /**
     * Checks the same app-storage location that deleteFile uses.
     */
    public final boolean fileExists(Context context, String fileName) {
        File file = new File(context.getFilesDir() + File.separator + fileName);
        return file.exists();
    }
}
