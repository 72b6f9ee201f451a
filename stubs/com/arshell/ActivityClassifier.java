// Stands in for com.arshell.ActivityClassifier, a closed library that no registry serves. A small
// working replacement with only the members ActivityTrackingHandler calls: it keeps a rolling
// confidence per DetectedActivity type (each new ActivityRecognitionResult weighs one half, a type
// missing from a result counts 0; ON_FOOT counts as WALKING) and classifies as the type with the
// highest rolling confidence.
package com.arshell;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityClassifier {

    private final double[] confidences = new double[DetectedActivity.RUNNING + 1];
    private boolean started = false;
    private int activityType = DetectedActivity.UNKNOWN;
    private int activityConfidence = 0;

    public int classify(ActivityRecognitionResult result) {
        double[] current = new double[confidences.length];
        for (DetectedActivity activity : result.getProbableActivities()) {
            if (activity.getType() >= 0 && activity.getType() < current.length) {
                current[activity.getType()] = activity.getConfidence();
            }
        }
        current[DetectedActivity.WALKING] = Math.max(current[DetectedActivity.WALKING], current[DetectedActivity.ON_FOOT]);

        activityType = DetectedActivity.UNKNOWN;
        double best = 0;
        for (int type = 0; type < confidences.length; type++) {
            confidences[type] = started ? (confidences[type] + current[type]) / 2 : current[type];
            boolean candidate = type != DetectedActivity.ON_FOOT && type != DetectedActivity.UNKNOWN && type != DetectedActivity.TILTING;
            if (candidate && confidences[type] > best) {
                best = confidences[type];
                activityType = type;
            }
        }
        started = true;
        activityConfidence = (int) Math.round(best);
        return activityType;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getActivityConfidence() {
        return activityConfidence;
    }

    public int getConfidence(int type) {
        return type >= 0 && type < confidences.length ? (int) Math.round(confidences[type]) : 0;
    }
}
