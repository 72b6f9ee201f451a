/*
 * Builds an explicit intent for a class name in the calling context's own package and asks
 * PackageManager whether it resolves with MATCH_DEFAULT_ONLY, so true means an activity with that
 * name is declared.
 */
package eu.aldedor.mobility.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ActivityResolver {
    public static boolean isActivityAvailable(Context context, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(context, activityName);

        // Check if the activity exists using PackageManager
        PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
