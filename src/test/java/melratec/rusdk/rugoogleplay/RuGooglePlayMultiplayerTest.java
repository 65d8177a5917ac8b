/*
 * Exercises real-time multiplayer in RuGooglePlay: automatic matching, sending and receiving,
 * players leaving, invitations and the opponent picker. Each test starts from a fresh activity, a
 * reset GamesService and Engine, and a signed-out RuGooglePlay, and signIn then answers the
 * account picker so that later calls run as player p1. Results reach the engine as recorded calls.
 * events turns them into "code argument" strings and clears them, while sent lists the outgoing
 * messages that GamesService recorded. Callbacks are posted to the main looper, so the helpers
 * idle it before reading.
 */
package melratec.rusdk.rugoogleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.GamesService;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RuGooglePlayMultiplayerTest
{
	private Activity m_activity;
	private RuGooglePlay m_play;

	@Before
	public void setUp() throws Exception
	{
		m_activity = Robolectric.setupActivity(Activity.class);
		GamesService.reset();
		m_play = new RuGooglePlay(m_activity);
		// Signing out first keeps an account remembered from an earlier test from signing in on
		// its own.
		m_play.SignOut();
		Engine.reset();
	}

	private void signIn() throws Exception
	{
		m_play.SignIn(2);
		// The picker is read at once, without idling, so mode 2 must start it during the SignIn
		// call itself.
		ShadowActivity.IntentForResult picker = shadowOf(m_activity).getNextStartedActivityForResult();
		m_play.onActivityResult(picker.requestCode, Activity.RESULT_OK, GoogleSignIn.pickerAnswer("p1", "Ann", "ann@mail", null));
		// Idling delivers the sign-in result before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Plays the inbox or the opponent picker; multiplayer results are left unhandled. */
	private Intent answer(int requestCode, int resultCode, Intent data)
	{
		// Idling first lets a screen that the code posts to the main looper get started before it
		// is looked up.
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult started = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertFalse(m_play.onActivityResult(started.requestCode, resultCode, data));
		return started.intent;
	}

	private List<String> events() throws Exception
	{
		// Waiting for the first match event and then idling lets the rest of that burst be
		// recorded before the calls are read.
		Engine.await("onMatchEvent");
		ShadowLooper.idleMainLooper();
		List<String> events = new ArrayList<String>();
		// Only match and player events are kept, each as its first two arguments joined by a
		// space, e.g. onMatchEvent(0, "p1") becomes "0 p1".
		for (Engine.Call c : Engine.calls())
			if (c.name.equals("onMatchEvent") || c.name.equals("onPlayerEvent"))
				events.add(c.arg(0) + " " + c.arg(1));
		// Clearing the record means the next events call sees only newer calls.
		Engine.reset();
		return events;
	}

	private List<String> sent()
	{
		List<String> sent = new ArrayList<String>();
		for (GamesService.SentMessage m : GamesService.getSentMessages())
			sent.add((m.reliable ? "reliable " : "unreliable ") + m.recipient + " " + m.data[0]);
		return sent;
	}

	@Test
	public void autoMatchesSendsReceivesAndLeaves() throws Exception
	{
		signIn();
		GamesService.addWaitingPlayer("p2", "Bob");
		GamesService.addWaitingPlayer("p3", "Cy");
		m_play.findMatch(2, 4);
		// Expected order: code 0 for p1, one true player event for each opponent who joined, then
		// code 1 for p1. The room then holds three participants, p1 among them.
		assertEquals(List.of("0 p1", "p2 true", "p3 true", "1 p1"), events());
		assertEquals(3, GamesService.getRoom().getParticipants().size());

		m_play.sendData(new byte[] { 1 }, null, true);
		m_play.sendData(new byte[] { 2 }, "p3", true);
		m_play.sendData(new byte[] { 3 }, "", false);
		m_play.sendData(new byte[] { 4 }, "p2", false);
		// A reliable send with a null recipient becomes one message for each other participant (p2
		// and p3 for byte 1). An unreliable send with an empty recipient is recorded once, with a
		// null recipient.
		assertEquals(List.of("reliable p2 1", "reliable p3 1", "reliable p3 2", "unreliable null 3", "unreliable p2 4"), sent());

		GamesService.deliverMessage("p2", new byte[] { 7 });
		// A message delivered from p2 reaches the engine with the sender id first and the payload
		// bytes second.
		Engine.Call received = Engine.await("onRecieveData");
		assertEquals("p2", received.arg(0));
		assertArrayEquals(new byte[] { 7 }, (byte[]) received.arg(1));

		// Cy leaves: the engine hears it, and a send to all reaches Bob alone.
		Engine.reset();
		GamesService.playerLeaves("p3");
		assertEquals(List.of("p3", false), List.of(Engine.await("onPlayerEvent").args));
		m_play.sendData(new byte[] { 6 }, null, true);
		// The sublist from index 5 skips the five messages sent before p3 left.
		assertEquals(List.of("reliable p2 6"), sent().subList(5, sent().size()));
		Engine.reset();

		String room = GamesService.getRoom().getRoomId();
		m_play.leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
		// Leaving with MATCH_EVT_USER_CLOSED reports code 4 with no player and removes the room.
		assertEquals(List.of("4 null"), events());
		assertNull(GamesService.getRoom());
		m_play.sendData(new byte[] { 5 }, null, true);
		// A send after leaving is dropped, so the count stays at six.
		assertEquals(6, sent().size());
		assertFalse(room.isEmpty());
	}

	@Test
	public void stoppingLeavesARoomOfTwo() throws Exception
	{
		signIn();
		GamesService.addWaitingPlayer("p2", "Bob");
		m_play.findMatch(2, 2);
		events();
		m_play.onActivityStop();
		// Stopping the activity while in a room of two ends the match with code 3, apart from the
		// user-closed code 4.
		assertEquals(List.of("3 null"), events());
		assertNull(GamesService.getRoom());
	}

	@Test
	public void handlesInvitations() throws Exception
	{
		// The game was launched by accepting an invitation: it is joined at sign-in.
		Invitation launch = GamesService.receiveInvitation("p4", "Dan");
		ShadowLooper.idleMainLooper();
		// The activation hint marks the invitation as the one the app was opened from.
		GamesService.setActivationHint(launch);
		signIn();
		ShadowLooper.idleMainLooper();
		// The launch invitation is reported as code 0 with its id and an empty name.
		assertEquals(List.of(0, launch.getInvitationId(), ""), List.of(Engine.calls("onInviteMessage").get(0).args));
		assertEquals(List.of("0 p1", "p4 true", "1 p1"), events());

		Invitation invitation = GamesService.receiveInvitation("p5", "Eve");
		// A newly arrived invitation is code 1 with the inviter's display name; its removal below
		// is code 2 with an empty name.
		assertEquals(List.of(1, invitation.getInvitationId(), "Eve"), List.of(Engine.await("onInviteMessage").args));
		Engine.reset();
		GamesService.removeInvitation(invitation.getInvitationId());
		assertEquals(List.of(2, invitation.getInvitationId(), ""), List.of(Engine.await("onInviteMessage").args));

		Engine.reset();
		invitation = GamesService.receiveInvitation("p6", "Fay");
		m_play.showInvitations();
		// The inbox opens under MULTI_PLAYER_INVITES_LIST, and the invitation returned in the
		// "invitation" extra is joined.
		Intent inbox = answer(RuGooglePlay.MULTI_PLAYER_INVITES_LIST, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation));
		assertEquals(InvitationsClient.ACTION_SHOW_INVITATIONS, inbox.getAction());
		assertEquals(List.of("0 p1", "p6 true", "1 p1"), events());

		// An invitation the service no longer has fails to join.
		m_play.showInvitations();
		answer(RuGooglePlay.MULTI_PLAYER_INVITES_LIST, Activity.RESULT_OK, new Intent().putExtra("invitation", new Invitation("gone", new Participant("p7", "Gil"))));
		// That failure reaches the engine as match code 2 with no player.
		assertEquals(List.of("2 null"), events());
	}

	@Test
	public void invitesFromThePicker() throws Exception
	{
		signIn();
		m_play.findMatchInvite(2, 3);
		// The picker gets max_players 2 for a requested maximum of 3, and the ids returned in
		// "players" are used to build the room.
		Intent picker = answer(RuGooglePlay.MULTI_PLAYER_INVITE_CODE, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<String>(List.of("p8"))));
		assertEquals(RealTimeMultiplayerClient.ACTION_SELECT_OPPONENTS, picker.getAction());
		assertEquals(2, picker.getIntExtra("max_players", 0));
		assertEquals(List.of("0 p1", "p8 true", "1 p1"), events());

		m_play.findMatchInvite(2, 3);
		answer(RuGooglePlay.MULTI_PLAYER_INVITE_CODE, Activity.RESULT_CANCELED, null);
		// Cancelling the picker reports MATCH_EVT_FAILED.
		assertEquals(RuGooglePlay.MATCH_EVT_FAILED, Engine.await("onMatchEvent").arg(0));
	}
}
