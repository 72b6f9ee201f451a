/*
 * Builds and posts the SDK's status-bar notifications from intents passed to onIntent, and keeps
 * the notification channel in place. The constructor registers the channel whose id comes from
 * preferences, and every builder later targets that same id. Each of the three builders resolves a
 * launch intent for the configured start activity and wraps it in a PendingIntent. They differ
 * only in priority, style, the ongoing flag and an optional action button. onIntent picks the
 * builder from the intent's action and hands the result to postNotification under the id carried
 * in the intent.
 */
package eu.aldedor.mobility.android.services.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.services.MobilityService;
import eu.aldedor.mobility.android.util.ActivityResolver;
import eu.aldedor.mobility.android.util.LocalizationManager;
import eu.aldedor.mobility.android.util.Logger;

/**
 * Handles intents routed to it by MobilityService. Context and one AppPreferences are held for its
 * lifetime, while icon name, priority and start activity are read through a new AppPreferences on
 * each build.
 */
public class NotificationHandler implements MobilityService.IntentHandler {

    public static final String TAG = "i";
    public static int serviceNotificationId = 433;
    public static int buttonNotificationId = 435;
    public Context context;
    public AppPreferences preferences;

    /**
     * Removed on every channel setup and never created here, so only the channel id from
     * preferences survives.
     */
    public static String channelTwoId = "eu.aldedor.mobility.android.CHANNEL_TWO";

    public NotificationHandler(Context context) {
        this.context = context;
        this.preferences = new AppPreferences(context);
        // Channel setup runs during construction, so on API 26+ the preferred channel is
        // registered before any builder posts to it.
        createNotificationChannel();
    }

    /**
     * Looks up a drawable id from the configured icon name, appending "_small" when asked; e.g.
     * name "app_icon" with true resolves drawable "app_icon_small". getIdentifier returns 0 when
     * no drawable has that name. Every builder here passes true.
     */
    public final int getSmallIconId(boolean isSmallIcon) {
        AppPreferences appPreferences = new AppPreferences(this.context);
        String iconName = appPreferences.getNotificationIconName();
        if (isSmallIcon) {
            iconName += "_small";
        }

        return this.context.getResources().getIdentifier(
                iconName, "drawable", this.context.getPackageName());
    }

    /**
     * Builds the persistent service notification: ongoing so it cannot be swiped away, silent,
     * with priority from preferences and long text expanded by BigTextStyle. The parameter order
     * is title, ticker, text, and onIntent passes its arguments in that order.
     */
    public Notification buildServiceNotification(String contentTitle, String tickerText, String contentText) {
        Intent notificationIntent = createLaunchIntent();
        PendingIntent pendingIntent = null;
        // createLaunchIntent returns null when the start activity cannot be resolved. The
        // notification is still built, only without a tap action.
        if (notificationIntent != null) {
            notificationIntent.setAction(
                    "eu.aldedor.mobility.android.bring_app_to_foreground");

            // From API 31 every PendingIntent must state its mutability or creation fails, so
            // FLAG_MUTABLE is added only there. Request code 0 with FLAG_UPDATE_CURRENT makes each
            // build reuse one PendingIntent and replace its extras.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // TaskStackBuilder adds the activity's declared parent stack, so Back from the
                // launched activity moves up that hierarchy instead of leaving the app.
                pendingIntent = TaskStackBuilder.create(this.context)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = TaskStackBuilder.create(this.context)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        Notification notification = null;
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
                this.context, preferences.getNotificationChannelId());
        builder.setSmallIcon(getSmallIconId(true));
        builder.setPriority(this.getNotificationPriority());
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(tickerText);
        builder.setOngoing(true);
        // Silences the notification on devices below API 26; from 26 the channel's own null sound
        // decides.
        builder.setSound(null);
        builder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle()
                .bigText(contentText)
                .setBigContentTitle(contentTitle));

        notification = builder.build();
        return notification;
    }

    /**
     * Builds a one-shot alert with a single action button whose tap starts MobilityService with
     * buttonAction as the intent action. Unlike the service notification it is not ongoing and has
     * no big-text style.
     */
    public Notification buildButtonNotification(String contentTitle, String tickerText, String contentText, String buttonAction, String buttonTitle) {
        Intent notificationIntent = createLaunchIntent();
        PendingIntent pendingIntent = null;
        if (notificationIntent != null) {
            notificationIntent.setAction(
                    "eu.aldedor.mobility.android.bring_app_to_foreground");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent = TaskStackBuilder.create(this.context)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = TaskStackBuilder.create(this.context)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        Notification notification = null;
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
                this.context, preferences.getNotificationChannelId());
        builder.setSmallIcon(getSmallIconId(true));
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(tickerText);
        builder.setDefaults(1);
        // Priority and defaults set on the builder only take effect below API 26; from 26 the
        // channel's importance governs alerting.
        builder.setPriority(Notification.PRIORITY_MAX);

        // The intent names MobilityService explicitly, so the button's action is delivered back to
        // that service as a start command.
        Intent stopBackgroundScanIntent = new Intent(this.context, MobilityService.class);
        stopBackgroundScanIntent.setAction(buttonAction);
        PendingIntent stopBackgroundScanPendingIntent = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Every button PendingIntent uses request code 0. FLAG_UPDATE_CURRENT therefore
            // updates an earlier one with the same action, while a different action still gives a
            // separate PendingIntent, because the action takes part in intent matching.
            stopBackgroundScanPendingIntent = PendingIntent.getService(this.context, 0, stopBackgroundScanIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            stopBackgroundScanPendingIntent = PendingIntent.getService(this.context, 0, stopBackgroundScanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Resources res = this.context.getResources();
        // The button icon comes from a fixed drawable name rather than from preferences; if no
        // such drawable exists the id is 0.
        builder.addAction(res.getIdentifier(
                "default_notif_icon", "drawable", this.context.getPackageName()),
                buttonTitle,
                stopBackgroundScanPendingIntent);

        notification = builder.build();
        return notification;
    }

    /**
     * On API 26+ registers the preferred channel with default importance and no sound, after
     * removing two older channel ids. Creating a channel whose id already exists only updates its
     * name and description, so running this for each new handler does not duplicate it.
     */
    public final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = context.getApplicationContext().getPackageName();

            // Legacy channel ids that are deleted before the current channel is created
            String oldNotificationChannelId = packageName + ".CHANNEL_ONE";

            CharSequence name = LocalizationManager.getInstance(this.context).getString("notification_channel_name");
            String description = LocalizationManager.getInstance(this.context).getString("notification_channel_description");

            if (name == null || name.length() == 0) {
                name = "MobilitySDK";
            }

            if (description == null || description.length() == 0) {
                description = "MobilitySDK";
            }

            NotificationChannel channel = new NotificationChannel(
                    preferences.getNotificationChannelId(),
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Once a channel exists, the system keeps its sound and importance. A later call
            // therefore only changes the name and description, never how an existing channel
            // alerts.
            channel.setSound(null, null);
            channel.setDescription(description);

            NotificationManager notificationManager = this.context.getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                // Deleting an id that does not exist has no effect, so both deletions can run on
                // every call.
                notificationManager.deleteNotificationChannel(channelTwoId);
                notificationManager.deleteNotificationChannel(oldNotificationChannelId);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Removes whatever is shown under notificationId; cancelling an id that is not showing does
     * nothing.
     */
    public void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationId);
    }

    /**
     * Dispatches on the action. Title, text and ticker extras may be absent. The id defaults to 1,
     * the foreground notification's id, so a post without an id replaces that notification.
     */
    @Override
    public void onIntent(Intent intent) {
        String title = intent.getStringExtra("eu.aldedor.mobility.android.notification_title");
        String text = intent.getStringExtra("eu.aldedor.mobility.android.notification_text");
        // Read from the "notification_ticket" extra and passed to each builder as its ticker text.
        String ticket = intent.getStringExtra("eu.aldedor.mobility.android.notification_ticket");
        int notificationId = intent.getIntExtra("eu.aldedor.mobility.android.notification_id", 1);

        String action = intent.getAction();
        // The intent's action is compared directly, so the intent must carry an action. An
        // unrecognised action matches no branch, and nothing is posted or cleared.
        if (action.equals("eu.aldedor.mobility.android.show_service_notification")) {
            Notification notification = buildServiceNotification(title, ticket, text);
            postNotification(notificationId, notification);
        } else if (action.equals("eu.aldedor.mobility.android.show_notification")) {
            Notification notification = buildNotification(title, ticket, text);
            postNotification(notificationId, notification);
        } else if (action.equals("eu.aldedor.mobility.android.show_notification_button")) {
            // Both extras are passed as they are: the first becomes the service intent's action
            // and the second the button label.
            String optionalAction = intent.getStringExtra("eu.aldedor.mobility.android.notification_action");
            String optionalText = intent.getStringExtra("eu.aldedor.mobility.android.notification_action_text");
            Notification notification = buildButtonNotification(title, ticket, text, optionalAction, optionalText);
            postNotification(notificationId, notification);
        } else if (action.equals("eu.aldedor.mobility.android.clear_notification")) {
            cancelNotification(notificationId);
        }
    }

    /**
     * Posting again under an id already showing updates that notification in place rather than
     * adding a second one.
     */
    public final void postNotification(int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notification);
    }

    public final int getNotificationPriority() {
        AppPreferences appPreferences = new AppPreferences(this.context);
        return appPreferences.getNotificationPriority();
    }

    /**
     * Builds a one-off alert with the same tap action as the service notification. It is not
     * ongoing, uses PRIORITY_MAX instead of the preference priority, and has no explicit null
     * sound.
     */
    public Notification buildNotification(String contentTitle, String tickerText, String contentText) {
        Intent notificationIntent = createLaunchIntent();
        PendingIntent pendingIntent = null;
        if (notificationIntent != null) {
            notificationIntent.setAction(
                    "eu.aldedor.mobility.android.bring_app_to_foreground");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent = TaskStackBuilder.create(this.context)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = TaskStackBuilder.create(this.context)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        Notification notification = null;
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
                this.context, preferences.getNotificationChannelId());
        builder.setSmallIcon(getSmallIconId(true));
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(tickerText);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle()
                .bigText(contentText)
                .setBigContentTitle(contentTitle));

        notification = builder.build();
        return notification;
    }

    /**
     * Builds a launcher-style MAIN intent for the name stored in preferences.
     * setClassName(context, ...) treats that value as a class within this app's package. When
     * ActivityResolver reports no such activity it logs and returns null, and every builder then
     * omits the tap action.
     */
    public final Intent createLaunchIntent() {
        AppPreferences appPreferences = new AppPreferences(this.context);
        String packageName = appPreferences.getPackageNameWithStartActivity();

        if (!ActivityResolver.isActivityAvailable(this.context, packageName)) {
            Logger.log(TAG, String.format("The provided package: %s path cannot be found! A valid package path with an existing start activity is required to run MobilityService!", packageName));
            return null;
        }

        Intent launchIntent = new Intent();
        launchIntent.setAction("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setClassName(this.context, packageName);
        // NEW_TASK is required because the intent is launched from a notification, outside any
        // activity's task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }

    /**
     * Looks for id 1, the id MobilityService shows its foreground notification under. Below API 26
     * this always returns false.
     */
    public boolean isNotificationShown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            // getActiveNotifications lists only this app's own notifications, so an id of 1 from
            // another app cannot match.
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification: notifications) {
                if (notification.getId() == 1) {
                    return true;
                }
            }
        }

        return false;
    }
}
