/*
 * Uploads recorded trips from two sources: first the serialized drive files in the app's files
 * directory whose names start with "drive_", then the finished drives stored in the database for
 * the current driver. Each trip becomes a set of form fields plus a zlib-compressed protobuf
 * track. The worker posts it through DriverCopilotApi with a response handler in synchronous mode,
 * so the library calls the callbacks directly instead of through an Android Handler. The public
 * retry field is shared by every step and callback, and doWork turns it into Result.retry() or
 * Result.success(). A successful upload deletes the file or the record. A failed one keeps it for
 * a later run, unless its status code removes or excludes the drive.
 */
package eu.aldedor.mobility.android.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.protobuf.AbstractMessageLite;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.Header;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.MobilityDatabase;
import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.database.entities.DriveEvent;
import eu.aldedor.mobility.android.database.entities.DriveEvent_;
import eu.aldedor.mobility.android.database.entities.Drive_;
import eu.aldedor.mobility.android.database.entities.SensorEvent;
import eu.aldedor.mobility.android.database.entities.SensorEvent_;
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
 * WorkManager creates a new instance with the two-argument constructor for each run, so retry
 * starts out false every time doWork is called.
 */
public class UploadTripWorker extends Worker {

    public static final String LOG_TAG = "UploadTripWorker";
    /**
     * Any step that wants WorkManager to run the work again sets this to true. That covers a null
     * application context, a drive still being recorded, a file that exists but cannot be read,
     * empty compressed output, any upload failure callback, and an exception caught in doWork.
     * Nothing in this class sets it back to false, so one failure anywhere in a run makes the
     * whole run return Result.retry().
     */
    public boolean retry = false;

    public UploadTripWorker(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static String getTag() {
        return LOG_TAG;
    }

    /**
     * The anonymous response handlers pass UploadTripWorker.this to these static bridges to reach
     * the enclosing worker's instance methods.
     */
    public static boolean deleteDriveRecordOf(UploadTripWorker uploadTripWorker, Context context, Drive drive) {
        return uploadTripWorker.deleteDriveRecord(context, drive);
    }

    public static boolean deleteFileOf(UploadTripWorker uploadTripWorker, Context context, String filename) {
        return uploadTripWorker.deleteFile(context, filename);
    }

    /**
     * Resolves the name against the app's private files directory, the same place the legacy drive
     * files are listed from. Callers use it to tell a vanished file apart from one that exists but
     * could not be used.
     */
    public final boolean fileExists(Context context, String filename) {
        File file = new File(context.getFilesDir() + File.separator + filename);
        return file.exists();
    }

    /**
     * Uploads each drive_ file in the files directory except the one currently being recorded.
     * Before that, it retries deleting files that were uploaded earlier but could not be deleted
     * afterwards, so their names leave the stored set once they are really gone.
     */
    public final void uploadAllLegacy() {

        // Without an application context no file can be located, so the run is marked for retry
        // instead of failing.
        if (getApplicationContext() != null) {
            Logger.log(LOG_TAG, "uploadAllLegacy()");
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            final Set<String> failedToDeleteDriveFilenames = appPreferences.getFailedToDeleteDriveFilenames();

            if (failedToDeleteDriveFilenames.size() > 0) {
                Logger.log(LOG_TAG, "Deleting files failed to delete before");
                Iterator<String> iterator = failedToDeleteDriveFilenames.iterator();
                while (iterator.hasNext()) {
                    String filename = iterator.next();
                    boolean deleted = deleteFile(getApplicationContext(), filename);
                    Logger.log(LOG_TAG, "File " + filename + " deleted:" + deleted);
                    if (deleted) {
                        // The name is removed through the iterator only after a successful delete.
                        // A file that still cannot be deleted keeps its name for the next run.
                        iterator.remove();
                    }
                }
                // The pruned set is written back even when nothing was removed. This keeps the
                // stored preference in step with the deletions done above.
                appPreferences.setFailedToDeleteDriveFilenames(failedToDeleteDriveFilenames);
            }

            // Only names starting with drive_ count as trips. Any other file in the directory is
            // ignored.
            File[] driveFiles = getApplicationContext().getFilesDir().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("drive_");
                }
            });

            // Arrays.sort orders File objects by pathname, so uploads follow lexicographic name
            // order. For example, drive_10 sorts before drive_9 because the character 1 comes
            // before 9.
            Arrays.sort(driveFiles);
            Logger.log(LOG_TAG, "legacy driveFiles.length: " + driveFiles.length);

            // With no drive files, the method returns without touching retry, so this step alone
            // never causes a retry.
            if (driveFiles.length == 0) {
                return;
            }

            boolean isRecording = appPreferences.getIsRecording();
            final String currentDriveFilename = appPreferences.getCurrentDriveFile();

            Logger.log(LOG_TAG, "--------------------------------");
            Logger.log(LOG_TAG, "currentDriveFilename: " + currentDriveFilename);
            Logger.log(LOG_TAG, "isRecording: " + isRecording);

            final List<File> filesToUpload = new ArrayList<>();
            // While a recording is running, its file is still being written and must not be
            // uploaded. An empty current name means no file can be singled out, so the else branch
            // uploads everything.
            if (isRecording && !currentDriveFilename.isEmpty()) {
                Logger.log(LOG_TAG, "isRecording --> driveFiles.length: " + driveFiles.length);
                // The early retry needs both conditions: at most one drive_ file is listed and the
                // current drive file still exists. If the current file no longer exists, the loop
                // below runs and uploads whatever single file was listed.
                if (driveFiles.length <= 1) {
                    if (fileExists(getApplicationContext(), currentDriveFilename)) {
                        // Only the drive still being recorded is present, try again later
                        retry = true;
                        return;
                    }
                }

                Logger.log(LOG_TAG, "currentDriveFilename: " + currentDriveFilename);
                for (File f : driveFiles) {

                    Logger.log(LOG_TAG, "UploadTripWorker File f : driveFiles: " + f.getName());

                    // getName returns the bare file name, so the stored current name is compared
                    // without any directory part.
                    if (!f.getName().equals(currentDriveFilename)) {
                        filesToUpload.add(f);
                    }
                }
            } else {
                // Outside recording, or with no current file name stored, every listed file is
                // uploaded.
                filesToUpload.addAll(Arrays.asList(driveFiles));
            }

            for (final File file : filesToUpload) {
                final String filename;
                filename = file.getName();
                Logger.log(LOG_TAG, "> MobilityActions.uploadDrive: " + filename);
                // Files are uploaded one after another. A failure in one sets retry, but the loop
                // still goes on to the next file, and the failed file stays on disk for the next
                // run.
                uploadLegacy(getApplicationContext(), filename, true);
            }
        } else {
            retry = true;
        }
    }


    /**
     * Runs the file-based uploads before the database uploads and brackets both with the
     * uploadTripInProgress preference. The finally block clears that preference whatever happens.
     */
    @androidx.annotation.NonNull
    @Override
    public Result doWork() {
        final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        // The flag is stored before any upload starts, so other code reading the preference sees
        // the worker as busy for the whole run.
        appPreferences.setUploadTripInProgress(true);
        try {
            uploadAllLegacy();
            uploadAll();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Logger.log(LOG_TAG, e.getMessage());
            }
            e.printStackTrace();
            retry = true;
        } finally {
            appPreferences.setUploadTripInProgress(false);
            // uploadAll only picks drives whose uploadInProgress is false. Drives left true here,
            // whether by a deferred upload, an exception or a failure code that keeps the drive,
            // are set back to false so a later run can pick them up.
            final List<Drive> uploadingDrives = MobilityDatabase.getStore(getApplicationContext()).boxFor(Drive.class).query()
                    .equal(Drive_.driveRecordingFinished, true)
                    .equal(Drive_.driverId, new AppPreferences(getApplicationContext()).getDriverId())
                    .equal(Drive_.shouldSync, true)
                    .equal(Drive_.uploadInProgress, true)
                    .build().find();
            for (Drive drive : uploadingDrives) {
                // Each stuck drive is written back on its own after its flag is cleared, so the
                // reset does not depend on the other drives.
                drive.setUploadInProgress(false);
                MobilityDatabase.getStore(getApplicationContext()).boxFor(Drive.class).put(drive);
            }

            // Returning from finally also ends the work when an error was thrown above
            if (retry) {
                return Result.retry();
            }

            return Result.success();
        }
    }

    /**
     * Uploads one database drive. The drive is marked uploadInProgress and stored before anything
     * else, so uploadAll skips it until doWork's finally block resets the flag. Drives with no
     * points, or shorter than the configured minimum, are deleted with their events instead of
     * being sent.
     */
    public final void uploadDrive(final Context context, final Drive drive, boolean uploadLocationData) {
        // The flag is stored before the size check as well, so even a drive that ends up deleted
        // below has been marked first.
        drive.setUploadInProgress(true);
        MobilityDatabase.getStore(getApplicationContext()).boxFor(Drive.class).put(drive);

        AppPreferences appPreferences = new AppPreferences(context);

        RequestParams requestParams = new RequestParams();
        Logger.log(LOG_TAG, "Serialization.deserializeObject drive: " + drive);

        Logger.log(LOG_TAG, "drive.points: " + drive.points);
        // Both limits come into play here: a drive with no points, or with a distance below the
        // kilometre minimum from preferences, is dropped. With a minimum of 0.5, a drive of 0.3 is
        // deleted. retry is not set, so dropping such a drive never causes a retry by itself.
        if (drive.points < 1 || drive.getDistance() < appPreferences.getMinTripDistanceInKm()) {
            Logger.log(LOG_TAG, "drive is null or there is no gps points");
            Logger.log(LOG_TAG, "drive == null:" + (drive == null));
            Logger.log(LOG_TAG, "drive.getEvents() == null:" + (drive.getEvents() == null));
            if (drive.getEvents() != null) {
                Logger.log(LOG_TAG, "drive.getEvents().isEmpty():" + (drive.getEvents().isEmpty()));
            }
            if (drive.getDistance() < appPreferences.getMinTripDistanceInKm()) {
                Logger.log(LOG_TAG, "drive.getDistance(): " + drive.getDistance());
            }

            // The drive's events and sensor events are removed together with the drive, so no
            // orphaned rows remain for it.
            deleteDriveRecord(context, drive);

            return;
        }

        String tripName = drive.getName();

        // A missing or empty name becomes the default trip name followed by the start time,
        // formatted in the first locale of the current configuration. The start time falls back
        // to start_system_time, and to the current time when both are 0 or less.
        if (tripName == null || tripName.isEmpty()) {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(appPreferences.getDefaultTripDateFormat(), androidx.core.os.ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0));

            Calendar cal = Calendar.getInstance();
            if (drive.getStartTime() > 0) {
                cal.setTimeInMillis(drive.getStartTime());
            } else if (drive.getStartSystemTime() > 0) {
                cal.setTimeInMillis(drive.getStartSystemTime());
            }

            tripName = appPreferences.getDefaultTripName() + " " + simpleDateFormat.format(cal.getTime());
        }

        requestParams.put("name", tripName);
        Logger.log(LOG_TAG, "appPreferences.getDefaultTripName() -> " + appPreferences.getDefaultTripName());

        Logger.log(LOG_TAG, "Setting start_time " + drive.getStartTime());
        // Timestamps are sent as decimal text of the stored long values. A value that was never
        // set goes out as "0".
        requestParams.put("start_time", Long.toString(drive.getStartTime()));
        Logger.log(LOG_TAG, "Setting start_system_time " + drive.getStartSystemTime());
        requestParams.put("start_system_time", Long.toString(drive.getStartSystemTime()));
        Logger.log(LOG_TAG, "Setting end_time " + drive.getEndTime());
        requestParams.put("end_time", Long.toString(drive.getEndTime()));
        Logger.log(LOG_TAG, "Setting timezone " + UploadTripHandler.getTimezoneOffsetString());
        requestParams.put("timezone", UploadTripHandler.getTimezoneOffsetString());
        Logger.log(LOG_TAG, "Setting recording_auto_started " + drive.isRecordingAutoStarted());
        // The four boolean flags go into the request as booleans, not as strings like the
        // timestamps.
        requestParams.put("recording_auto_started", drive.isRecordingAutoStarted());
        Logger.log(LOG_TAG, "Setting recording_auto_stopped " + drive.isRecordingAutoStopped());
        requestParams.put("recording_auto_stopped", drive.isRecordingAutoStopped());
        Logger.log(LOG_TAG, "Setting is_beacon_started " + drive.isCloseToBeaconStarted());
        requestParams.put("is_beacon_started", drive.isCloseToBeaconStarted());
        Logger.log(LOG_TAG, "Setting is_beacon_stopped " + drive.isCloseToBeaconStopped());
        requestParams.put("is_beacon_stopped", drive.isCloseToBeaconStopped());

        // The start point is the first entry left after filterGPSLoggerPoints, or "0.0,0.0" when
        // that list is empty. The end point comes from getLastPoint and has no such fallback.
        List<GPSLoggerPoint> gpsLoggerPointList = drive.filterGPSLoggerPoints();
        Logger.log(LOG_TAG, "Number of GPS events in list is " + gpsLoggerPointList.size());
        if (gpsLoggerPointList.size() > 0) {
            final GPSLoggerPoint point = gpsLoggerPointList.get(0);
            final String startPoint = Double.toString(point.latitude) + "," + Double.toString(point.longitude);
            Logger.log(LOG_TAG, "Setting start_point " + startPoint);
            requestParams.put("start_point", startPoint);
        } else {
            Logger.log(LOG_TAG, "Setting start_point 0.0,0.0");
            requestParams.put("start_point", "0.0,0.0");
        }

        GPSLoggerPoint point = drive.getLastPoint();
        final String endPoint = point.latitude + "," + point.longitude;
        Logger.log(LOG_TAG, "Setting end_point " + endPoint);
        requestParams.put("end_point", endPoint);

        // Deflater with default settings produces zlib-wrapped output, which is what this field
        // declares for the track below.
        requestParams.put("compression", "zlib");

        String driverToken = appPreferences.getDriverToken();
        // With an empty token no Authorization header is added here. The hash below is still built
        // from the empty token.
        if (!driverToken.isEmpty()) {
            DriverCopilotApi.NetworkHeaders.addHeader("Authorization", "Token " + driverToken);
        }

        int driverId = appPreferences.getDriverId();
        // A driver id of 0 leaves out all three driver fields: driver_id, driver_token and
        // vehicle_id.
        if (driverId != 0) {
            Logger.log(LOG_TAG, "Setting driver_id");
            requestParams.put("driver_id", Integer.toString(driverId));
            Logger.log(LOG_TAG, "Setting driver_token");
            requestParams.put("driver_token", appPreferences.getDriverToken());
            Logger.log(LOG_TAG, "Setting vehicle_id");
            requestParams.put("vehicle_id", appPreferences.getVehicleId());
        }

        final String startTimeString = Long.toString(drive.getStartTime());
        // The hash input joins three values in this order: start-time text, driver token, shared
        // secret. Changing the order or the start-time format changes hash_key.
        final String clientId = startTimeString + driverToken + appPreferences.getSharedSecret();
        String hashKey = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            // getBytes uses the platform default charset, so the digest covers the string in that
            // encoding.
            byte[] bytes = clientId.getBytes();
            hashKey = UploadTripHandler.toHex(md.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable, an empty hash_key is sent instead of aborting the upload.
            hashKey = "";
            Logger.log(LOG_TAG, "HashKey creation failed. " + e.getMessage());
        }
        requestParams.put("hash_key", hashKey);

        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for basic package info, which includes versionName used below.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.log(LOG_TAG, "package info failed. " + e.getMessage());
        }

        Integer versionMajor = 0;
        Integer versionMinor = 0;
        Integer versionPatch = 0;
        if (packageInfo != null) {
            String appVersionNumber = packageInfo.versionName;
            // Leading non-digits and everything from the first character other than a digit or
            // dot are dropped before splitting, so "2.4.1-rc2" gives 2, 4 and 1, and "3.0" leaves
            // patch at 0. Without package info all three stay 0.
            appVersionNumber = appVersionNumber.replaceAll("^[^\\d]*", "").replaceAll("[^\\d.].*$", "");
            final String[] versionSplit = appVersionNumber.split("\\.");
            if (versionSplit.length >= 1) {
                // Integer.valueOf parses each piece in turn. A piece is read only when the split
                // produced that many parts.
                versionMajor = Integer.valueOf(versionSplit[0]);
                if (versionSplit.length >= 2) {
                    versionMinor = Integer.valueOf(versionSplit[1]);
                    if (versionSplit.length >= 3) {
                        versionPatch = Integer.valueOf(versionSplit[2]);
                    }
                }
            }
        }

        requestParams.put("version_major", versionMajor);
        requestParams.put("version_minor", versionMinor);
        requestParams.put("version_patch", versionPatch);


        // The SDK version string is reduced to digits and dots and split like the app version, so
        // "3.1.39" gives major 3, minor 1 and patch 39.
        final String sdkVersion = "3.1.39";
        final String sdkReleaseNumber = sdkVersion.replaceAll("[^\\d.]", "");
        final String[] sdkSplit = sdkReleaseNumber.split("\\.");

        if (sdkSplit.length >= 1) {
            final int sdkMajor = Integer.parseInt(sdkSplit[0]);
            int sdkMinor = 0;
            int sdkPatch = 0;
            if (sdkSplit.length >= 2) {
                sdkMinor = Integer.parseInt(sdkSplit[1]);
                if (sdkSplit.length >= 3) {
                    sdkPatch = Integer.parseInt(sdkSplit[2]);
                }
            }

            requestParams.put("sdk_version_major", sdkMajor);
            requestParams.put("sdk_version_minor", sdkMinor);
            requestParams.put("sdk_version_patch", sdkPatch);

        }

        requestParams.put("system", "Android");
        // system_version is the numeric API level from Build.VERSION.SDK_INT, sent as text.
        requestParams.put("system_version", Integer.toString(Build.VERSION.SDK_INT));
        requestParams.put("brand", Build.BRAND);
        requestParams.put("manufacturer", Build.MANUFACTURER);
        requestParams.put("model", Build.MODEL);
        requestParams.put("start_ntp_time", Long.toString(drive.getStartNtpTimestamp()));
        requestParams.put("mock_points", Integer.toString(drive.getMockPoints()));
        requestParams.put("emotion", "1");
        // The device text is the stored specs string followed by fixed fields. For example, a
        // delta time of 5 gives "<specs>,deltaTime:5, recording_auto_started:true, ...". Only the
        // first separator has no space after its comma.
        requestParams.put("device", appPreferences.getDeviceSpecs() + ",deltaTime:" + drive.getDeltaTime() +
                ", recording_auto_started:" + drive.isRecordingAutoStarted() + ", recording_auto_stopped:" + drive.isRecordingAutoStopped() + ", smartphone_service_trip:true");

        // A drive without a filename gets a fresh random UUID name ending in .txt. Every retry of
        // the same drive therefore sends a different name.
        if (drive.getFilename() == null || drive.getFilename().isEmpty()) {
            requestParams.put("filename", UUID.randomUUID().toString() + ".txt");
        } else {
            requestParams.put("filename", drive.getFilename());
        }

        requestParams.put("schema", "events.proto");

        byte[] input;

        final EventMapper eventMapper = new EventMapper();
        // The drive is mapped to a protobuf collection and serialized to bytes. The loop then
        // pulls deflated output in 8192-byte chunks until the deflater reports it has consumed and
        // flushed all input, which finish() above makes possible.
        final AbstractMessageLite collection = eventMapper.toCollection(drive);
        input = collection.toByteArray();
        Deflater compressor = new Deflater();
        compressor.setInput(input);
        compressor.finish();
        Logger.log(LOG_TAG, "compressor start baos - Trip name: " + tripName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!compressor.finished()) {
            int count = compressor.deflate(buf);
            baos.write(buf, 0, count);
            Logger.log(LOG_TAG, "while (!compressor.finished()) - Trip name: " + tripName);
        }
        // end releases the deflater's native resources. Without it they would stay held until
        // garbage collection.
        compressor.end();
        Logger.log(LOG_TAG, "compressor end() - Trip name: " + tripName);

        // With empty output nothing is sent, and the drive keeps its uploadInProgress flag until
        // doWork's finally block resets it.
        if (baos.size() == 0) {
            Logger.log(LOG_TAG, "Compressed output array size is 0. Skipping");
            retry = true;
            return;
        }

        Logger.log(LOG_TAG, "Compressed size array is: " + baos.size());
        // On a ByteArrayInputStream, available() is the number of unread bytes, here the whole
        // compressed length.
        ByteArrayInputStream fis = new ByteArrayInputStream(baos.toByteArray());
        if (fis.available() == 0) {
            Logger.log(LOG_TAG, "Compressed InputStream size is 0");
            retry = true;
            return;
        }

        Logger.log(LOG_TAG, "Compressed size stream is: " + fis.available());

        // The compressed track is attached as a stream, so the request is sent as a multipart form
        // with the other fields.
        requestParams.put("track", fis);

        com.loopj.android.http.AsyncHttpResponseHandler newTripHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On success the drive and its events are deleted first. uploadAllDone is then
                // fired only when MobilityApi reports no unsynced trips left.
                boolean deleted = deleteDriveRecordOf(UploadTripWorker.this, context, drive);
                Logger.log(LOG_TAG, "Trip uploaded successfully and was deleted after: " + deleted);

                MobilityActions.uploadDone(context);
                if (MobilityApi.getNumberOfUnsyncedTrips(context) == 0) {
                    MobilityActions.uploadAllDone(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.log(LOG_TAG, "Error uploading trip, status: " + statusCode + ", headers: " + Arrays.toString(headers));
                Logger.log(LOG_TAG, "Error uploading trip throwable:" + error);

                // retry is set for every failure status, including 400 and 413 where the drive is
                // deleted. The run is therefore retried even when this drive is gone.
                retry = true;

                if (responseBody != null) {
                    String str = new String(responseBody);
                    Logger.log(LOG_TAG, "Error uploading trip bytes: " + str);
                }

                // The timeout check looks at the cause of the error, not at the error itself.
                if (error.getCause() instanceof ConnectTimeoutException) {
                    Logger.log(LOG_TAG, "Error uploading trip timeout occurred.");
                }

                if (responseBody != null) {
                    String str = new String(responseBody);
                    Logger.log(LOG_TAG, "Error uploading trip bytes: " + str);
                }

                // 400 and 413 delete the drive for good. 401 and 403 fire an event and clear
                // shouldSync, so uploadAll no longer selects the drive. Any other code keeps the
                // drive for a later run.
                switch (statusCode) {
                    case 400:
                        Logger.log(LOG_TAG, "Deleting trip because of error code " + statusCode);
                        deleteDriveRecordOf(UploadTripWorker.this, context, drive);
                        break;
                    case 401:
                        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.UNAUTHORIZED_ERROR");
                        // Clearing both flags here matters because doWork's finally query only
                        // resets drives whose shouldSync is still true. These drives are neither
                        // retried nor picked up again.
                        drive.setUploadInProgress(false);
                        drive.setShouldSync(false);
                        MobilityDatabase.getStore(context).boxFor(Drive.class).put(drive);
                        break;
                    case 403:
                        MobilityActions.fireMobilityEvent(context, "eu.aldedor.mobility.FORBIDDEN_ERROR");
                        drive.setUploadInProgress(false);
                        drive.setShouldSync(false);
                        MobilityDatabase.getStore(context).boxFor(Drive.class).put(drive);
                        break;
                    case 413:
                        Logger.log(LOG_TAG, "Deleting trip because of error code " + statusCode);
                        deleteDriveRecordOf(UploadTripWorker.this, context, drive);
                        break;
                    default:
                        // The drive keeps uploadInProgress true for now. doWork's finally block
                        // resets it so a later run can send it again.
                        Logger.log(LOG_TAG, "Skipping upload because of error " + statusCode);
                        break;
                }
            }
        };

        // In synchronous mode the library calls onSuccess and onFailure directly rather than
        // through an Android Handler. Without it a background worker thread could have no Looper
        // to deliver them.
        newTripHandler.setUseSynchronousMode(true);

        // The upload URL prefix is read from preferences on each call.
        DriverCopilotApi.postTrip(appPreferences.getTripUploadURLPrefix(), requestParams, newTripHandler);
    }

    /**
     * Uploads one serialized drive file by name. It builds the same request fields and encoding as
     * uploadDrive, but reads the drive through ObjectStorage and maps it with toLegacyCollection.
     * Failures never delete the file.
     */
    public final void uploadLegacy(final Context context, final String filename, boolean uploadLocationData) {
        AppPreferences appPreferences = new AppPreferences(context);

        RequestParams requestParams = new RequestParams();

        // A file that was already uploaded but could not be deleted is only deleted here, never
        // sent again. The stored set changes only when the delete succeeds, and the method returns
        // either way.
        final Set<String> failedToDeleteDriveFilenames = appPreferences.getFailedToDeleteDriveFilenames();
        if (failedToDeleteDriveFilenames.size() > 0) {
            Iterator<String> iterator = failedToDeleteDriveFilenames.iterator();
            while (iterator.hasNext()) {
                final String failedToDeleteFilename = iterator.next();
                if (filename.equals(failedToDeleteFilename)) {
                    final boolean deleted = deleteFile(context, filename);
                    if (deleted) {
                        iterator.remove();
                        appPreferences.setFailedToDeleteDriveFilenames(failedToDeleteDriveFilenames);
                    }
                    return;
                }
            }
        }

        Logger.log(LOG_TAG, "uploadLegacy() filename: " + filename);
        // The stored object is cast to the models Drive type, not the database entity used by
        // uploadDrive.
        final eu.aldedor.mobility.android.models.Drive drive = (eu.aldedor.mobility.android.models.Drive) ObjectStorage.readObject(context, filename);
        Logger.log(LOG_TAG, "Serialization.deserializeObject drive: " + drive);

        if (drive != null) {
            Logger.log(LOG_TAG, "drive.points: " + drive.points);
        } else if (fileExists(context, filename)) {
            Logger.log(LOG_TAG, "deserialization of " + filename + " failed");
            retry = true;
            return;
        }

        // Missing, pointless or too-short drives are handed to MobilityActions.clearDrive with the
        // file name, and no retry is set.
        if (drive == null || drive.points < 1 || drive.getDistance() < appPreferences.getMinTripDistanceInKm()) {
            Logger.log(LOG_TAG, "drive is null or there is no gps points");
            Logger.log(LOG_TAG, "drive == null:" + (drive == null));
            if (drive != null) {
                Logger.log(LOG_TAG, "drive.getEvents() == null:" + (drive.getEvents() == null));
                if (drive.getGpsLoggerPoints() != null) {
                    Logger.log(LOG_TAG, "drive.getGpsLoggerPoints().isEmpty():" + (drive.getGpsLoggerPoints().isEmpty()));
                }
                if (drive.getEvents() != null) {
                    Logger.log(LOG_TAG, "drive.getEvents().isEmpty():" + (drive.getEvents().isEmpty()));
                }
                if (drive.getDistance() < appPreferences.getMinTripDistanceInKm()) {
                    Logger.log(LOG_TAG, "drive.getDistance(): " + drive.getDistance());
                }
            }

            MobilityActions.clearDrive(context, filename);

            return;
        }

        String tripName = drive.getName();
        // The default name follows the same rule as in uploadDrive: default trip name plus
        // formatted start time, falling back to the system start time and then to now.
        if (tripName.isEmpty()) {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(appPreferences.getDefaultTripDateFormat(), androidx.core.os.ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0));

            Calendar cal = Calendar.getInstance();
            if (drive.getStartTime() > 0) {
                cal.setTimeInMillis(drive.getStartTime());
            } else if (drive.getStartSystemTime() > 0) {
                cal.setTimeInMillis(drive.getStartSystemTime());
            }

            tripName = appPreferences.getDefaultTripName() + " " + simpleDateFormat.format(cal.getTime());
        }

        requestParams.put("name", tripName);
        Logger.log(LOG_TAG, "appPreferences.getDefaultTripName() -> " + appPreferences.getDefaultTripName());
        Logger.log(LOG_TAG, "requestParams -> filename: " + filename + ", tripName: " + tripName);

        requestParams.put("start_time", Long.toString(drive.getStartTime()));
        requestParams.put("start_system_time", Long.toString(drive.getStartSystemTime()));
        requestParams.put("end_time", Long.toString(drive.getEndTime()));
        requestParams.put("timezone", UploadTripHandler.getTimezoneOffsetString());
        requestParams.put("recording_auto_started", drive.isRecordingAutoStarted());
        requestParams.put("recording_auto_stopped", drive.isRecordingAutoStopped());
        requestParams.put("is_beacon_started", drive.isCloseToBeaconStarted());
        requestParams.put("is_beacon_stopped", drive.isCloseToBeaconStopped());

        List<GPSLoggerPoint> gpsLoggerPointList = drive.filterGPSLoggerPoints();
        if (gpsLoggerPointList.size() > 0) {
            Logger.log(LOG_TAG, "Number of GPS events in list is " + gpsLoggerPointList.size());
            final GPSLoggerPoint point = gpsLoggerPointList.get(0);
            final String startPoint = Double.toString(point.latitude) + "," + Double.toString(point.longitude);
            requestParams.put("start_point", startPoint);
        } else {
            Logger.log(LOG_TAG, "Number of GPS events in list is " + gpsLoggerPointList.size());
            requestParams.put("start_point", "0.0,0.0");
        }

        // The end point comes from getLastPoint, with no fallback like the start point has.
        GPSLoggerPoint point = drive.getLastPoint();
        requestParams.put("end_point", point.latitude + "," + point.longitude);
        requestParams.put("compression", "zlib");

        String driverToken = appPreferences.getDriverToken();
        if (!driverToken.isEmpty()) {
            DriverCopilotApi.NetworkHeaders.addHeader("Authorization", "Token " + driverToken);
        }

        int driverId = appPreferences.getDriverId();
        if (driverId != 0) {
            requestParams.put("driver_id", Integer.toString(driverId));
            requestParams.put("driver_token", appPreferences.getDriverToken());
            requestParams.put("vehicle_id", appPreferences.getVehicleId());
        }

        final String startTimeString = Long.toString(drive.getStartTime());
        // The hash is built the same way as in uploadDrive, so both paths produce the same
        // hash_key for equal inputs.
        final String clientId = startTimeString + driverToken + appPreferences.getSharedSecret();
        String hashKey = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            byte[] bytes = clientId.getBytes();
            hashKey = UploadTripHandler.toHex(md.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            hashKey = "";
            Logger.log(LOG_TAG, "HashKey creation failed. " + e.getMessage());
        }
        requestParams.put("hash_key", hashKey);

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.log(LOG_TAG, "package info failed. " + e.getMessage());
        }

        Integer versionMajor = 0;
        Integer versionMinor = 0;
        Integer versionPatch = 0;
        if (packageInfo != null) {
            String appVersionNumber = packageInfo.versionName;
            appVersionNumber = appVersionNumber.replaceAll("^[^\\d]*", "").replaceAll("[^\\d.].*$", "");
            final String[] versionSplit = appVersionNumber.split("\\.");
            if (versionSplit.length >= 1) {
                versionMajor = Integer.valueOf(versionSplit[0]);
                if (versionSplit.length >= 2) {
                    versionMinor = Integer.valueOf(versionSplit[1]);
                    if (versionSplit.length >= 3) {
                        versionPatch = Integer.valueOf(versionSplit[2]);
                    }
                }
            }
        }
        requestParams.put("version_major", versionMajor);
        requestParams.put("version_minor", versionMinor);
        requestParams.put("version_patch", versionPatch);

        requestParams.put("system", "Android");
        requestParams.put("system_version", Integer.toString(Build.VERSION.SDK_INT));
        requestParams.put("brand", Build.BRAND);
        requestParams.put("manufacturer", Build.MANUFACTURER);
        requestParams.put("model", Build.MODEL);
        requestParams.put("start_ntp_time", Long.toString(drive.getStartNtpTimestamp()));
        requestParams.put("mock_points", Integer.toString(drive.getMockPoints()));
        requestParams.put("emotion", "1");
        requestParams.put("device", appPreferences.getDeviceSpecs() + ",deltaTime:" + drive.getDeltaTime() +
                ", recording_auto_started:" + drive.isRecordingAutoStarted() + ", recording_auto_stopped:" + drive.isRecordingAutoStopped() + ", smartphone_service_trip:true");

        // As in uploadDrive, a missing filename field becomes a random UUID ending in .txt. This
        // is separate from the local file name used to load the drive.
        if (drive.getFilename() == null || drive.getFilename().isEmpty()) {
            requestParams.put("filename", UUID.randomUUID().toString() + ".txt");
        } else {
            requestParams.put("filename", drive.getFilename());
        }

        requestParams.put("schema", "events.proto");

        byte[] input;

        final EventMapper eventMapper = new EventMapper();
        // The legacy mapping is used here because this drive comes from a serialized file rather
        // than the database.
        final AbstractMessageLite collection = eventMapper.toLegacyCollection(drive);
        input = collection.toByteArray();
        Deflater compressor = new Deflater();
        compressor.setInput(input);
        compressor.finish();
        Logger.log(LOG_TAG, "compressor start baos - Trip name: " + tripName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!compressor.finished()) {
            int count = compressor.deflate(buf);
            baos.write(buf, 0, count);
            Logger.log(LOG_TAG, "while (!compressor.finished()) - Trip name: " + tripName);
        }
        compressor.end();
        Logger.log(LOG_TAG, "compressor end() - Trip name: " + tripName);

        // Empty output leaves the file in place and asks for a retry.
        if (baos.size() == 0) {
            retry = true;
            Logger.log(LOG_TAG, "Compressed output array size is 0. Skipping");
            return;
        }

        Logger.log(LOG_TAG, "Compressed size array is: " + baos.size());
        ByteArrayInputStream fis = new ByteArrayInputStream(baos.toByteArray());
        if (fis.available() == 0) {
            retry = true;
            Logger.log(LOG_TAG, "Compressed InputStream size is 0");
            return;
        }

        Logger.log(LOG_TAG, "Compressed size stream is: " + fis.available());

        requestParams.put("track", fis);

        Logger.log(LOG_TAG, "AldedorClient.uploadTrip: " + filename + ", Trip name: " + tripName);

        com.loopj.android.http.AsyncHttpResponseHandler newTripHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // After a successful upload the local file is deleted. If that fails, its name is
                // added to the stored set so later runs delete it without sending it again.
                boolean deleted = deleteFileOf(UploadTripWorker.this, context, filename);
                Logger.log(LOG_TAG, "Trip uploaded successfully with filename: " + filename + ", and was deleted after: " + deleted);

                if (!deleted) {
                    final Set<String> failedToDeleteDriveFilenames = appPreferences.getFailedToDeleteDriveFilenames();
                    failedToDeleteDriveFilenames.add(filename);
                    appPreferences.setFailedToDeleteDriveFilenames(failedToDeleteDriveFilenames);
                }

                // As in uploadDrive, uploadAllDone fires only when no unsynced trips remain.
                MobilityActions.uploadDone(context);
                if (MobilityApi.getNumberOfUnsyncedTrips(context) == 0) {
                    MobilityActions.uploadAllDone(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.log(LOG_TAG, "Error uploading trip, status: " + statusCode + ", headers: " + Arrays.toString(headers));
                Logger.log(LOG_TAG, "Error uploading trip throwable:" + error);

                // No status code is treated specially here. The file stays on disk and is sent
                // again on the next run.
                retry = true;

                if (responseBody != null) {
                    String str = new String(responseBody);
                    Logger.log(LOG_TAG, "Error uploading trip bytes: " + str);
                }

                if (error.getCause() instanceof ConnectTimeoutException) {
                    Logger.log(LOG_TAG, "Error uploading trip timeout ocured.");
                }

                if (responseBody != null) {
                    String str = new String(responseBody);
                    Logger.log(LOG_TAG, "Error uploading trip bytes: " + str);
                }
            }
        };

        newTripHandler.setUseSynchronousMode(true);

        DriverCopilotApi.postTrip(appPreferences.getTripUploadURLPrefix(), requestParams, newTripHandler);
    }

    /**
     * Deletes DriveEvent and SensorEvent rows that share this drive's id before removing the
     * drive. The return value reports only the removal of the drive itself, not of its events.
     */
    public final boolean deleteDriveRecord(Context context, Drive drive) {
        MobilityDatabase.getStore(context).boxFor(DriveEvent.class).query()
                .equal(DriveEvent_.driveId, drive.getId())
                .build().remove();
        MobilityDatabase.getStore(context).boxFor(SensorEvent.class).query()
                .equal(SensorEvent_.driveId, drive.getId())
                .build().remove();
        return MobilityDatabase.getStore(context).boxFor(Drive.class).remove(drive);
    }

    /**
     * File.delete returns false both when the file is missing and when it cannot be removed.
     * Callers treat both the same way.
     */
    public final boolean deleteFile(Context context, String filename) {
        final File file = new File(context.getFilesDir(), filename);
        return file.delete();
    }

    /**
     * Uploads every finished, sync-enabled drive of the current driver that is not already marked
     * as uploading. Only ids are queried up front, and each drive is loaded just before it is
     * sent.
     */
    public final void uploadAll() {
        if (getApplicationContext() != null) {
            Logger.log(LOG_TAG, "uploadAll()");

            // The driver id is read from preferences at query time, so drives recorded under
            // another driver id are not uploaded in this run.
            final long[] driveIds = MobilityDatabase.getStore(getApplicationContext()).boxFor(Drive.class).query()
                    .equal(Drive_.driveRecordingFinished, true)
                    .equal(Drive_.driverId, new AppPreferences(getApplicationContext()).getDriverId())
                    .equal(Drive_.uploadInProgress, false)
                    .equal(Drive_.shouldSync, true)
                    .build().findIds();

            // With nothing to upload, uploadAllDone still fires, and retry is left unchanged.
            if (driveIds.length == 0) {
                MobilityActions.uploadAllDone(getApplicationContext());
                return;
            }

            for (long driveId : driveIds) {
                // Loading by id right before the upload means the flag check below sees the stored
                // state at that moment, after earlier uploads in this loop.
                final Drive drive = MobilityDatabase.getStore(getApplicationContext()).boxFor(Drive.class).get(driveId);
                final String name = drive.getName();

                // The flag is checked again because the query result may be older than the drive's
                // current stored state.
                if (!drive.isUploadInProgress()) {
                    Logger.log(LOG_TAG, "> MobilityActions.uploadDrive: " + name);
                    uploadDrive(getApplicationContext(), drive, true);
                } else {
                    Logger.log(LOG_TAG, "Drive " + name + " is already uploading. Skipping upload");
                }
            }
        } else {
            // Without an application context the database cannot be opened, so the run is marked
            // for retry.
            retry = true;
        }
    }
}
