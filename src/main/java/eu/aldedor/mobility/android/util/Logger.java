/*
 * Stores tagged log messages as Log records in an ObjectBox box, doing the database writes on one
 * background HandlerThread. init must run first: it opens the box, loads preferences and starts
 * the thread. Until then log drops messages, and it also drops them while the file-logging
 * preference is off. writeLogAsync stamps the time on the caller's thread and posts saveLog to the
 * logger thread, where saveLog trims the oldest records once the box grows large.
 * createCachedFileFromLog writes device information followed by every stored record, sorted by
 * timestamp, into a text file in the app cache.
 */
package eu.aldedor.mobility.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.pm.PackageInfoCompat;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.database.LogDatabase;
import eu.aldedor.mobility.android.database.entities.Log;
import eu.aldedor.mobility.android.database.entities.Log_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A custom log for information that the developer provides.
 */
public class Logger {

    /**
     * Single thread that runs every saveLog in post order. writeLogAsync starts a new one if it is
     * missing or has died.
     */
    public static HandlerThread loggerThread;
    /**
     * Shared by every thread. SimpleDateFormat is not thread-safe, so each format call below
     * synchronizes on it.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Null until init. log checks it, but saveLog and createCachedFileFromLog use it directly and
     * need init to have run.
     */
    public static Box<Log> logBox;

    public static boolean initialized = false;

    public static AppPreferences preferences;
    public static final int E = 0;
    public static final int I = 1;
    public static final int D = 2;

    public static boolean isIsInitialized() {
        return initialized;
    }

    /**
     * Write log entry
     *
     * @param tag Tag
     * @param msg Message
     */
    public static void log(String tag, String msg) {
        // Both fields are set only by init, so messages logged before init are dropped silently.
        // The stored tag gets an "acme." prefix: tag "Gps" is saved as "acme.Gps".
        if (logBox != null && preferences != null)
            if (preferences.getFileLogging()) {
                writeLogAsync("acme." + tag, msg);
            }

        if (msg != null) {
            String prefixedTag = "acme." + tag;
        }
    }

    /*
     * Log message; no toast is shown
     */
    public static void logWithToast(Context context, String tag, String msg) {
        log(tag, msg);
    }

    public static void saveLog(Log log) {
        long size = logBox.count();
        // Once the box holds 500000 records, max(size - 450000, 50000) of the first ids from an
        // unordered query are removed. At 500000 that removes 50000, and after the put 450001
        // remain; at 520000 it removes 70000.
        if (size >= 500000) {
            long count = Math.max(size - 450000, 50000);

            Query<Log> query = logBox.query().build();
            long[] array = query.findIds(0, count);

            logBox.remove(array);
        }

        // The put comes after trimming, so the new record is never among the removed ids.
        logBox.put(log);
    }

    public static void writeLogAsync(String tag, String msg) {

        // The time is taken here on the calling thread, so the record shows when log was called,
        // not when the background thread stored it.
        Date d = new Date();
        String date;
        synchronized (dateFormat) {
            date = dateFormat.format(d);
        }

        Log log = new Log(d.getTime(), date, tag, msg);

        final HandlerThread thread;
        // The class lock keeps concurrent callers from each starting their own thread when the old
        // one is missing or dead.
        synchronized (Logger.class) {
            if (loggerThread == null || !loggerThread.isAlive()) {
                loggerThread = new HandlerThread("acme.Logger");
                loggerThread.start();
            }
            thread = loggerThread;
        }

        // A new Handler is made per call, but all of them share the thread's looper. Posted saves
        // therefore run one at a time in order, and the count, remove and put in saveLog never
        // interleave.
        final Handler handler = new Handler(thread.getLooper());
        handler.post(() -> saveLog(log));
    }

    /**
     * Does nothing before init.
     */
    public static void clearLog() {
        if (logBox != null)
            logBox.removeAll();
    }

    /**
     * Every record shares one timestamp and the tag "acme.phoneInfo". A missing Google services
     * package is recorded as "Not found". If looking up this app's own package fails, its version
     * line is left out and the failure is logged instead.
     */
    public static List<Log> buildPhoneInfoLogs(Context context) {
        List<Log> l = new ArrayList<>();
        Date d = new Date();
        String date;
        synchronized (dateFormat) {
            date = dateFormat.format(d);
        }
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Brand: " + Build.BRAND));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Manufacturer: " + Build.MANUFACTURER));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Model: " + Build.MODEL));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "System version: " + Build.VERSION.SDK_INT));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Board: " + Build.BOARD));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Bootloader: " + Build.BOOTLOADER));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Fingerprint: " + Build.FINGERPRINT));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Build time: " + Build.TIME));

        try {
            l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Play services version: " + PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo("com.google.android.gms", 0)) ));
        } catch (PackageManager.NameNotFoundException e) {
            l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Play services version: Not found" ));
        }

        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "SDK version: 3.1.39(3176)"));

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            l.add(new Log(d.getTime(), date, "acme.phoneInfo", "App version: " + info.versionName + "(" + info.versionCode + ")"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // This goes through log, which adds the prefix again, so the stored tag is
            // "acme.acme.Logger".
            log("acme.Logger", "package info failed. " + e.getMessage());
        }

        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Location permissions granted: " + PermissionUtils.hasBackgroundLocation(context)));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Activity permission granted: " + PermissionUtils.hasActivityRecognition(context)));
        l.add(new Log(d.getTime(), date, "acme.phoneInfo", "Number of unsynced trips: " + MobilityApi.getNumberOfUnsyncedTrips(context)));

        return l;
    }

    public static void createCachedFileFromLog(Context context, String filename) {
        File file = new File(context.getCacheDir() + File.separator + filename);

        // The stored records are sorted by timestamp here; their insertion order is not used.
        Query<Log> query = logBox.query().order(Log_.timestamp).build();
        List<Log> array = query.find();

        List<Log> info = buildPhoneInfoLogs(context);
        // Inserting at index 0 puts the device information above the sorted log records in the
        // file.
        array.addAll(0, info); // add logs on the top of file

        try {
            // createNewFile returns false when the file already exists. FileOutputStream then
            // truncates it, so any previous content is replaced.
            file.createNewFile(); // try to create a file if not already exists
        } catch (IOException e) {
            e.printStackTrace();
        }

        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file))) {
            for (Log l : array) {
                // Each record becomes one line shaped like "2024-01-01 10:00:00.000 [acme.Gps]
                // ---fix lost".
                outputStreamWriter.append(l.date + " [" + l.tag + "] ---" + l.message + "\n");
            }
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (FileNotFoundException e) {
            android.util.Log.e("acme.Logger", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            android.util.Log.e("acme.Logger", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Sets logBox before initialized, then loads preferences and starts the logger thread. After
     * this, log can store records.
     */
    public static void init(Context context) {
        BoxStore store = LogDatabase.getStore(context);
        logBox = store.boxFor(Log.class);
        initialized = true;
        File file = new File(context.getExternalFilesDir(null), "log.txt");
        File file1 = new File(context.getExternalFilesDir(null), "testLog.txt");


        preferences = new AppPreferences(context);
        loggerThread = new HandlerThread("acme.Logger");
        loggerThread.start();
    }
}
