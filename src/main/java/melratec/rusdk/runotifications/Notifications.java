/*
 * Posts local notifications on one app channel and dismisses them by id. triggerNotification first
 * makes sure the channel exists. It then resolves the small icon from a drawable name and builds a
 * notification whose tap reopens the calling activity. It shows that notification under an id
 * taken from a static counter. cancelNotification expects that returned id, and
 * cancelAllNotifications clears every notification this app has posted.
 */
package melratec.rusdk.runotifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.logging.Logger;

public class Notifications {
    // Only static functions, therefore, no one should create
    // an object of this class.
    Notifications() { }

    /**
     * Next notification id: ids run 0, 1, 2 and so on within one process, and restart at 0 when
     * the class is loaded again.
     */
    private static int m_NumCreatedNotifications = 0;
    public static final String ANDROID_CHANNEL_ID = "com.melratec.rusdk.runotifications.LEADERBOARD";
    public static final String ANDROID_CHANNEL_NAME = "Leaderboard Notifications";

    private static final Logger LOGGER = Logger.getLogger("RuApp_" + Notifications.class.getName());

    /**
     * Set after the first channel attempt, even below API 26, so the version check and
     * registration run only once per process.
     */
    private static boolean ms_bCreatedChannel = false;
    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context appContext)
    {
        if (ms_bCreatedChannel == false) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance);
                // Public lockscreen visibility shows the full notification content on a locked
                // screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = appContext.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
            ms_bCreatedChannel = true;
        }
    }

    public static int triggerNotification(Activity rumainActivity, String notificationTitle, String notificationText, String notificationImageName)
    {
        Context appContext = rumainActivity.getApplicationContext();

        createNotificationChannel(appContext);

        // Look up the small icon by its drawable resource name.
        Resources res = rumainActivity.getResources();
        // getIdentifier returns 0 when no drawable with this name exists in the activity's
        // package.
        int icon = res.getIdentifier(notificationImageName, "drawable", rumainActivity.getPackageName());

        // Targets the caller's own activity class; with CLEAR_TOP and SINGLE_TOP, a tap brings an
        // existing instance of it to the front instead of stacking a new one.
        Intent notificationIntent = new Intent(appContext, rumainActivity.getClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and an identical intent on every call mean all notifications share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes rather than duplicates.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the notification; it is dismissed when the user taps it.
        Notification notification =
                new NotificationCompat.Builder(appContext, ANDROID_CHANNEL_ID)
                        .setSmallIcon(icon)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationText)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationText))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .build();

        // The counter's current value becomes this notification's id before the increment, so the
        // third call in a process returns 2.
        int newId = m_NumCreatedNotifications;
        m_NumCreatedNotifications++;
        // Notify the user.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);

        notificationManager.notify(
                newId,
                notification);
        // Callers keep this id to dismiss the notification later with cancelNotification.
        return newId;
    }

    public static void cancelNotification(Activity rumainActivity, int rucancelId)
    {
        // Dismiss the notification.
        NotificationManager notificationManager = (NotificationManager)rumainActivity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Expects an id returned by triggerNotification.
        notificationManager.cancel(rucancelId);
    }

    public static void cancelAllNotifications(Activity rumainActivity)
    {
        NotificationManager notificationManager = (NotificationManager)rumainActivity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only those made by
        // triggerNotification.
        notificationManager.cancelAll();
    }
}
