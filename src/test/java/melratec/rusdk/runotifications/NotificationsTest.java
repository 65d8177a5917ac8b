/*
 * Posts two notifications through Notifications, then checks through the Robolectric
 * NotificationManager shadow the ids, channel, icon, title and text, and that cancelling one and
 * then all removes them.
 */
package melratec.rusdk.runotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	@Test
	public void postsAndCancels()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		ShadowNotificationManager manager = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		int first = Notifications.triggerNotification(activity, "Race", "Your rival beat your time", "icon");
		int second = Notifications.triggerNotification(activity, "Cup", "A new cup is open", "icon");
		// Ids are handed out in sequence, so the second is one above the first.
		assertEquals(first + 1, second);
		// Posting creates the channel, and each notification is tied to it.
		assertEquals(Notifications.ANDROID_CHANNEL_ID, manager.getNotificationChannels().get(0).getId());
		Notification posted = manager.getNotification(first);
		// The icon name is resolved as a drawable in the app's own package; the expected id comes
		// from the same lookup.
		assertEquals(activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName()), posted.getSmallIcon().getResId());
		assertEquals("Race", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your rival beat your time", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notifications.ANDROID_CHANNEL_ID, posted.getChannelId());

		Notifications.cancelNotification(activity, first);
		assertNull(manager.getNotification(first));
		// Cancelling by id removes only that notification, leaving the second.
		assertEquals(1, manager.size());
		Notifications.cancelAllNotifications(activity);
		assertEquals(0, manager.size());
	}
}
