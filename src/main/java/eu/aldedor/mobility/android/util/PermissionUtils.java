/*
 * Checks runtime permissions and chooses which set location and activity tracking need on the
 * running Android version. requiredPermissions picks one of three fixed arrays, and
 * hasTrackingPermissions feeds the tracking setting from AppPreferences into it and passes the
 * result to areAllGranted, which logs each check through isPermissionGranted. Several has methods
 * substitute or skip a check on versions older than the one that introduced the permission.
 */
package eu.aldedor.mobility.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import eu.aldedor.mobility.android.AppPreferences;

public class PermissionUtils {

    public static final String TAG = "g";

    /**
     * requiredPermissions returns these arrays themselves, so callers must not write into them.
     */
    public static final String[] fullTrackingPermissions =
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACTIVITY_RECOGNITION
            };

    public static final String[] trackingPermissions =
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACTIVITY_RECOGNITION
            };

    public static final String[] locationPermissions =
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

    public static boolean isPermissionGranted(Context context, String permission) {
        // checkCallingOrSelfPermission also passes when the process of an incoming IPC call holds
        // the permission, not only this app.
        final int permissionGranted = context.checkCallingOrSelfPermission(permission);
        Logger.log(TAG, "permission: " + permission + " = " + (permissionGranted == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        return permissionGranted == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean areAllGranted(Context context, String... permissions) {
        boolean result = true;
        // Every permission is checked and logged even after one fails; an empty list returns true.
        for (String permission : permissions) {
            if (!PermissionUtils.isPermissionGranted(context, permission)) {
                result = false;
            }
        }
        return result;
    }

    public static String[] requiredPermissions(boolean active) {
        // Q is API 29, where background location and activity recognition became runtime
        // permissions; below it only fine location is required. Example: API 30 with active true
        // gives all three.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (active) {
                return fullTrackingPermissions;
            }
            else {
                return trackingPermissions;
            }
        } else {
            return locationPermissions;
        }
    }

    public static boolean hasBackgroundLocation(Context context) {
        boolean retval = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context,
                                          Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
                retval = false;
            }
        } else {
            // Before Q, background access comes with foreground location, so fine location is
            // checked in its place.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
                retval = false;
            }
        }
        return retval;
    }

    public static boolean hasTrackingPermissions(Context context) {
        // Builds an AppPreferences on each call; the tracking setting decides whether background
        // location is also required.
        return areAllGranted(context, requiredPermissions(new AppPreferences(context).isActivityTrackingEnabled()));
    }

    public static boolean hasFineLocation(Context context) {
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasStoragePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasActivityRecognition(Context context) {
        boolean retval = true;
        // Before Q activity recognition is not a runtime permission, so the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context,
                                          Manifest.permission.ACTIVITY_RECOGNITION) !=
                PackageManager.PERMISSION_GRANTED) {
                retval = false;
            }
        }
        return retval;
    }

    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission from TIRAMISU (API 33); earlier versions
        // return true without a check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}
