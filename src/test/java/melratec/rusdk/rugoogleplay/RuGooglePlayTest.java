/*
 * Covers the non-multiplayer side of RuGooglePlay: sign-in modes and sign-out, player profiles,
 * achievements, cloud saves with conflict handling, and the licence check. setUp builds a
 * signed-out RuGooglePlay over a fresh activity with GamesService reset. It idles the main looper
 * so the sign-out's callbacks are drained before Engine is cleared. answer plays back the screen
 * the code started for result, and call reaches non-public methods by reflection. Assertions read
 * the callbacks that Engine recorded and the per-player state that GamesService keeps.
 */
package melratec.rusdk.rugoogleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.licensing.LicensingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.GamesService;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.snapshot.Snapshot;

import engine.Engine;

import java.lang.reflect.Method;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import melratec.rusdk.rusocial.SocialUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RuGooglePlayTest
{
	private Activity m_activity;
	private RuGooglePlay m_play;

	@Before
	public void setUp()
	{
		m_activity = Robolectric.setupActivity(Activity.class);
		GamesService.reset();
		m_play = new RuGooglePlay(m_activity);
		m_play.SignOut();
		ShadowLooper.idleMainLooper();
		Engine.reset();
	}

	/** Plays a screen the code started for result; returns what was started. */
	private Intent answer(int requestCode, int resultCode, Intent data)
	{
		ShadowActivity.IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		// The started screen must carry the expected request code; its result is fed back and the
		// returned flag is ignored.
		assertEquals(requestCode, started.requestCode);
		m_play.onActivityResult(started.requestCode, resultCode, data);
		return started.intent;
	}

	private void signIn() throws Exception
	{
		// Clearing first makes the await below match this sign-in's result and not an older one.
		Engine.reset();
		m_play.SignIn(2);
		answer(RuGooglePlay.RC_SIGN_IN_CODE, Activity.RESULT_OK, GoogleSignIn.pickerAnswer("p1", "Ann", "ann@mail", "http://photo/ann"));
		// Code 0 is the success value the rest of the suite relies on.
		assertEquals(0, Engine.await("onSignInResult").arg(0));
		Engine.reset();
	}

	/** The engine calls the private entry points through JNI. */
	private void call(String name, Object... args) throws Exception
	{
		// Methods are matched by name alone and the first match is invoked with the given
		// arguments; if none matches, the loop ends and nothing is called.
		for (Method m : RuGooglePlay.class.getDeclaredMethods())
			if (m.getName().equals(name))
			{
				m.setAccessible(true);
				m.invoke(m_play, args);
				return;
			}
	}

	@Test
	public void signsInThreeWaysAndOut() throws Exception
	{
		assertTrue(m_play.GetIsServiceAvailable());
		m_play.SignIn(0);
		ShadowLooper.idleMainLooper();
		// Mode 0 with no remembered account starts no screen.
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());

		// Silent sign-in fails and opens the picker once; the user cancels.
		m_play.SignIn(1);
		ShadowLooper.idleMainLooper();
		// While the picker is open after the failed silent attempt, GetIsConnecting stays true.
		assertTrue(m_play.GetIsConnecting());
		Intent picker = answer(RuGooglePlay.RC_SIGN_IN_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(GoogleSignIn.ACTION_PICK_ACCOUNT, picker.getAction());
		assertEquals(GoogleSignIn.SIGN_IN_CANCELLED, Engine.await("onSignInResult").arg(0));
		// A cancel reports SIGN_IN_CANCELLED and clears both the connecting and connected flags.
		assertFalse(m_play.GetIsConnecting());
		assertFalse(m_play.GetIsConnected());
		m_play.SignIn(1);
		ShadowLooper.idleMainLooper();
		// Retrying mode 1 after the cancel starts nothing, even after the looper runs.
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());

		signIn();
		assertTrue(m_play.GetIsConnected());
		// Once connected, the cloud size limit equals the maximum snapshot size that GamesService
		// declares.
		assertEquals(GamesService.MAX_SNAPSHOT_SIZE, m_play.GetCloudMaxDataSize());

		// A new start signs in silently with the account used before.
		m_play = new RuGooglePlay(m_activity);
		Engine.reset();
		m_play.SignIn(0);
		// No picker answer or idle is needed; the success code arrives through the await.
		assertEquals(0, Engine.await("onSignInResult").arg(0));

		m_play.SignOut();
		Engine.await("onSignOutResult");
		assertFalse(m_play.GetIsConnected());
	}

	@Test
	public void requestsPlayers() throws Exception
	{
		m_play.RequestUserProfile();
		assertEquals("Account not connected", Engine.await("onRequestUserFailure").arg(0));
		signIn();
		m_play.RequestUserProfile();
		SocialUser me = (SocialUser) Engine.await("onRequestUserSuccess").arg(0);
		// The profile combines id, name, email and photo URL from the sign-in answer, tagged with
		// the network name Google.
		assertEquals("p1 Ann ann@mail http://photo/ann Google", me.mId + " " + me.mName + " " + me.mEmail + " " + me.mProfilePictureUrl + " " + me.mSocialNetwork);

		// Bob, then Cy and Bob again: each once, the latest first.
		GamesService.addWaitingPlayer("p2", "Bob");
		m_play.findMatch(2, 2);
		Engine.await("onPlayerEvent");
		// The first room is left so that the second findMatch builds a new one; p2 takes part in
		// both.
		m_play.leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
		GamesService.addWaitingPlayer("p3", "Cy");
		GamesService.addWaitingPlayer("p2", "Bob");
		// With p3 and p2 waiting, findMatch(3, 3) fills a room of three with p1.
		m_play.findMatch(3, 3);
		ShadowLooper.idleMainLooper();
		m_play.RequestFriendProfiles();
		SocialUser[] met = (SocialUser[]) Engine.await("onRequestFriendsSuccess").arg(0);
		assertEquals(List.of("Bob", "Cy"), List.of(met[0].mName, met[1].mName));
		// p2 leads because it was met again in the later match, and its second meeting adds no
		// second entry.
		assertEquals(2, met.length);

		Engine.reset();
		m_play.SearchForPlayers();
		ShadowLooper.idleMainLooper();
		ArrayList<Player> chosen = new ArrayList<Player>(List.of(new Player("p9", "Zed", null)));
		answer(RuGooglePlay.RC_SEARCH_PLAYERS_UI, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("player_search_results", chosen));
		SocialUser[] found = (SocialUser[]) Engine.await("onRequestFriendsSuccess").arg(0);
		// Players picked in the search screen come back through player_search_results; a null
		// image URL becomes an empty string, hence the trailing space.
		assertEquals("p9 Zed ", found[0].mId + " " + found[0].mName + " " + found[0].mProfilePictureUrl);
	}

	@Test
	public void unlocksAndShowsAchievements() throws Exception
	{
		signIn();
		m_play.UnlockAchievement("achievement_first_win");
		m_play.UnlockAchievement("achievement_unknown");
		// Names are mapped to achievement ids. The unknown name unlocks nothing and throws
		// nothing, so p1 has exactly one id.
		assertEquals(Set.of("CgkI_first_win"), GamesService.getUnlockedAchievements("p1"));
		m_play.ShowAchievements();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(RuGooglePlay.RC_ACHIEVEMENT_UI, started.requestCode);
		// The achievement screen's result is claimed, so onActivityResult returns true for
		// RC_ACHIEVEMENT_UI.
		assertTrue(m_play.onActivityResult(started.requestCode, Activity.RESULT_OK, null));
	}

	@Test
	public void savesResolvesAndDeletes() throws Exception
	{
		signIn();
		call("RequestSnapshot", "slot");
		Engine.Call loaded = Engine.await("onSnapshotLoaded");
		// Opening a slot with no save yet reports the snapshot, then the slot name and true, and
		// its contents are empty.
		assertEquals(List.of("slot", true), List.of(loaded.args).subList(1, 3));
		Snapshot snapshot = (Snapshot) loaded.arg(0);
		assertEquals(0, snapshot.getSnapshotContents().readFully().length);

		Engine.reset();
		call("WriteDataToSnapshot", "slot", snapshot, new byte[] { 1, 2, 3 });
		loaded = Engine.await("onSnapshotLoaded");
		// Writing reports onSnapshotLoaded again, this time with false as the third argument, and
		// the bytes are stored for p1 under the slot.
		assertEquals(false, loaded.arg(2));
		assertArrayEquals(new byte[] { 1, 2, 3 }, GamesService.getSavedGame("p1", "slot"));

		// Another device saved more: the engine keeps the longer save.
		GamesService.storeConflictingSave("p1", "slot", new byte[] { 9, 9, 9, 9 });
		Engine.reset();
		call("RequestSnapshot", "slot");
		snapshot = (Snapshot) Engine.await("onSnapshotLoaded").arg(0);
		// The three-byte local save goes to onSnapshotResolve; the four-byte save ends up both as
		// the loaded contents and as the stored save.
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) Engine.calls("onSnapshotResolve").get(0).arg(0));
		assertArrayEquals(new byte[] { 9, 9, 9, 9 }, snapshot.getSnapshotContents().readFully());
		assertArrayEquals(new byte[] { 9, 9, 9, 9 }, GamesService.getSavedGame("p1", "slot"));

		// Without network a load still reports back, with no save, and a delete fails quietly.
		GamesService.setOffline(true);
		Engine.reset();
		call("RequestSnapshot", "slot");
		assertNull(Engine.await("onSnapshotLoaded").arg(0));
		call("DeleteSnapshot", snapshot);
		ShadowLooper.idleMainLooper();
		GamesService.setOffline(false);

		call("DeleteSnapshot", snapshot);
		ShadowLooper.idleMainLooper();
		// Back online, deleting the same snapshot removes the save, so the offline attempt left
		// nothing in the way of a retry.
		assertNull(GamesService.getSavedGame("p1", "slot"));
	}

	@Test
	public void licenceCheckEndsRefused() throws Exception
	{
		Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
		// Binding the licensing intent is routed to a LicensingService instance, so the check runs
		// inside the test process.
		shadowOf(m_activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", LicensingService.class.getName()), new LicensingService().onBind(intent));
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		// A freshly generated 2048-bit RSA public key is passed to createLVL, Base64-encoded
		// without line wrapping.
		m_play.createLVL(Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		m_play.getXChkX().checkAccess(m_play.getCB());
		assertEquals(1, Engine.await("onLDNA").arg(0));
		assertEquals(1, Engine.calls("onShouldCheckPolicy").get(0).arg(0));
		// The outcome reaches onLDNA with 1. onShouldCheckPolicy has already been recorded with 1
		// by then, and onLAW never is.
		assertTrue(Engine.calls("onLAW").isEmpty());
		m_play.onActivityDestroy();
		// onActivityDestroy releases the checker, so getXChkX returns null afterwards.
		assertNull(m_play.getXChkX());
	}
}
