/*
 * Drives SocialService through the Facebook SDK classes: login and logout, user and friend
 * requests, profile picture downloads and publishing. setUp binds the shared instance to a new
 * activity, logs out and seeds two users, user 1 having user 2 as a friend. answerLogin plays the
 * login screen with one extra and returns the permissions it asked for. Profile pictures are
 * served by a local HttpServer on a free port, and every result is read from Engine callbacks.
 */
package melratec.rusdk.rusocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SocialServiceTest
{
	private Activity m_activity;
	private SocialService m_social;

	@Before
	public void setUp()
	{
		m_activity = Robolectric.setupActivity(Activity.class);
		// As the base activity sets it up.
		m_social = SocialService.getInstance();
		m_social.create(m_activity.getApplicationContext(), m_activity);
		// getInstance returns one shared object, so logging out clears a login left by an earlier
		// test.
		m_social.logout();
		FacebookSdk.addUser("1", "Ann", "http://pictures/ann.png");
		FacebookSdk.addUser("2", "Bob", "http://pictures/bob.png");
		FacebookSdk.getUser("1").friendIds.addAll(List.of("2"));
		Engine.reset();
	}

	/** Plays the login activity: its result comes back through the activity's onActivityResult. */
	private List<String> answerLogin(int resultCode, String extra, String value)
	{
		ShadowActivity.IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
		List<String> asked = started.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
		Intent data = new Intent().putExtra(extra, value);
		// The service must not claim the login result, even when it acts on it.
		assertFalse(m_social.onActivityResult(started.requestCode, resultCode, data));
		return asked;
	}

	@Test
	public void logsInAndOut() throws Exception
	{
		m_social.login();
		answerLogin(Activity.RESULT_CANCELED, LoginManager.EXTRA_USER_ID, "1");
		// A cancel reports "Cancelled" even though a user id came with it.
		assertEquals("Cancelled", Engine.await("onLoginError").arg(0));
		assertFalse(m_social.isLoggedIn());

		Engine.reset();
		m_social.login();
		answerLogin(Activity.RESULT_OK, LoginManager.EXTRA_ERROR, "Network down");
		// An OK result that carries an error extra still fails, and the error text is passed on.
		assertEquals("Network down", Engine.await("onLoginError").arg(0));

		m_social.login();
		assertEquals(List.of("public_profile", "user_friends"), answerLogin(Activity.RESULT_OK, LoginManager.EXTRA_USER_ID, "1"));
		Engine.await("onLoginSuccess");
		// A successful login keeps isLoggedIn true until logout.
		assertTrue(m_social.isLoggedIn());
		m_social.logout();
		assertFalse(m_social.isLoggedIn());
	}

	@Test
	public void requestsUserAndFriends() throws Exception
	{
		m_social.requestUser();
		m_social.requestFriends();
		assertEquals("requestUser() failure - Not logged in", Engine.await("onSessionRequestUserFailure").arg(0));
		// Before login both requests fail, each with its own message naming the request.
		assertEquals("requestFriends() failure - Not logged in", Engine.await("onSessionRequestFriendsFailure").arg(0));

		m_social.login();
		answerLogin(Activity.RESULT_OK, LoginManager.EXTRA_USER_ID, "1");
		m_social.requestUser();
		m_social.requestFriends();
		SocialUser user = (SocialUser) Engine.await("onSessionRequestUserSuccess").arg(0);
		// The user is built from seeded user 1 and tagged Facebook.
		assertEquals("1 Ann http://pictures/ann.png Facebook", user.mId + " " + user.mName + " " + user.mProfilePictureUrl + " " + user.mSocialNetwork);
		SocialUser[] friends = (SocialUser[]) Engine.await("onSessionRequestFriendsSuccess").arg(0);
		assertEquals(1, friends.length);
		// Friends come from user 1's friend ids, so only user 2 is returned.
		assertEquals("Bob", friends[0].getName());
	}

	@Test
	public void downloadsProfilePictures() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system choose a free port, which is read back when the URLs are built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/ann.png") ? png.toByteArray() : path.equals("/notes.txt") ? "not a picture".getBytes() : null;
			// Only the two known paths have bodies; any other path gets 404 with length -1,
			// meaning no body.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody())
			{
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			String[] urls = { base + "ann.png?sz=50", base + "missing.png" };
			m_social.requestProfilePictures(new String[] { "g1", "2" }, new String[] { "Google", "Facebook" }, urls, 16);
			Engine.Call ok = Engine.await("onSessionRequestProfilePictureSuccess");
			// The size query is rewritten from sz=50 to the requested 16, and the picture comes
			// back as 16 by 16 although the source is 8 by 4.
			assertEquals(List.of("g1", "Google", base + "ann.png?sz=16", 16, 16), List.of(ok.args).subList(0, 5));
			// The pixel bytes number 16 × 16 × 4 = 1024, four bytes per pixel.
			assertEquals(16 * 16 * 4, ((byte[]) ok.arg(5)).length);
			// A 404 fails with "HTTP 404" along with the id and type.
			assertEquals(List.of("2", "Facebook", "HTTP 404"), List.of(Engine.await("onSessionRequestProfilePictureFailure").args));
			Engine.reset();
			m_social.requestProfilePictures(new String[] { "3" }, new String[] { "Facebook" }, new String[] { base + "notes.txt" }, 16);
			// A 200 response whose body does not decode as an image fails with "Not a picture".
			assertEquals(List.of("3", "Facebook", "Not a picture"), List.of(Engine.await("onSessionRequestProfilePictureFailure").args));
		}
		finally
		{
			// Stopping inside finally frees the port even when an assertion fails; 0 means no wait
			// for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void publishes() throws Exception
	{
		m_social.login();
		answerLogin(Activity.RESULT_OK, LoginManager.EXTRA_USER_ID, "1");
		assertFalse(m_social.hasPublishPermissions());
		m_social.requestPublishPermissions();
		assertEquals(List.of("publish_actions"), answerLogin(Activity.RESULT_OK, LoginManager.EXTRA_USER_ID, "1"));
		// Publish permission goes through a second login that asks only for publish_actions, after
		// which hasPublishPermissions is true.
		assertTrue(m_social.hasPublishPermissions());

		m_social.postMessage("2", "Beat my time");
		ShadowLooper.idleMainLooper();
		// The message reaches user 2's feed once the main looper has run.
		assertEquals(List.of("Beat my time"), FacebookSdk.getUser("2").feed);

		SocialFeed feed = new SocialFeed();
		feed.mUrl = "http://game/track";
		feed.mDescription = "A new record";
		feed.mName = "Racing game";
		feed.mPictureUrl = "http://game/track.png";
		m_social.postFeed(feed);
		Intent share = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
		// The share screen receives the feed's URL, description, name as content_title and picture
		// as image_url.
		assertEquals("http://game/track|A new record|Racing game|http://game/track.png", share.getStringExtra("content_url") + "|"
				+ share.getStringExtra("content_description") + "|" + share.getStringExtra("content_title") + "|" + share.getStringExtra("image_url"));
	}
}
