/*
 * Two checks: whether a service class appears among the running services ActivityManager reports,
 * and whether every listed permission is granted.
 */
package eu.aldedor.mobility.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class ServiceUtils {

    public static boolean isServiceRunning(Context ct, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name; since API 26 getRunningServices lists only
        // the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAllPermissions(Context context, String... permissions) {
        // A null context or a null array skips all checks and returns true; the loop stops at the
        // first denied permission.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
