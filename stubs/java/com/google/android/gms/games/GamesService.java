/*
 * Stand-in for the Play Games service (a game server, not rebuilt here; the Play services app is
 * not on these machines). Plain and in memory: players, achievements, saved games and real-time
 * rooms live here, and the clients in this folder answer from them with real Tasks. The public
 * static calls let a test act as the outside world: players waiting for a match, an invitation, a
 * message from another player, a player leaving the room, a save written by another device, the
 * network going down.
 */
package com.google.android.gms.games;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GamesService
{
	/** The largest saved game the service takes, in bytes. */
	public static final int MAX_SNAPSHOT_SIZE = 3 * 1024 * 1024;

	/** A message a player sent: to one recipient, or to all others when recipient is null. */
	public static final class SentMessage
	{
		public final byte[] data;
		public final String recipient;
		public final boolean reliable;

		SentMessage(byte[] data, String recipient, boolean reliable)
		{
			this.data = data;
			this.recipient = recipient;
			this.reliable = reliable;
		}
	}

	static final Map<String, Set<String>> ms_achievements = new HashMap<String, Set<String>>();
	static final Map<String, List<Player>> ms_recentlyPlayed = new HashMap<String, List<Player>>();
	static final Map<String, byte[]> ms_snapshots = new HashMap<String, byte[]>();
	static final Map<String, byte[]> ms_conflicts = new HashMap<String, byte[]>();
	static final List<Player> ms_waiting = new ArrayList<Player>();
	static final Map<String, Invitation> ms_invitations = new LinkedHashMap<String, Invitation>();
	static final List<SentMessage> ms_sent = new ArrayList<SentMessage>();
	static InvitationCallback ms_invitationCallback;
	static Bundle ms_activationHint;
	static Room ms_room;
	static RoomConfig ms_roomConfig;
	static boolean ms_offline;
	private static int ms_nextId = 1;

	private GamesService()
	{
	}

	/** Runs on the main thread later, as the service's callbacks do. */
	static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	static synchronized String newId(String prefix)
	{
		return prefix + ms_nextId++;
	}

	public static synchronized void reset()
	{
		ms_achievements.clear();
		ms_recentlyPlayed.clear();
		ms_snapshots.clear();
		ms_conflicts.clear();
		ms_waiting.clear();
		ms_invitations.clear();
		ms_sent.clear();
		ms_invitationCallback = null;
		ms_activationHint = null;
		ms_room = null;
		ms_roomConfig = null;
		ms_offline = false;
	}

	/** The network is down: saved games can be neither opened nor deleted. */
	public static synchronized void setOffline(boolean offline)
	{
		ms_offline = offline;
	}

	public static synchronized Set<String> getUnlockedAchievements(String playerId)
	{
		Set<String> unlocked = ms_achievements.get(playerId);
		return unlocked != null ? unlocked : new LinkedHashSet<String>();
	}

	/** The saved game as the service holds it, or null. */
	public static synchronized byte[] getSavedGame(String playerId, String name)
	{
		return ms_snapshots.get(playerId + "/" + name);
	}

	/** Another device saved this version too: the next open reports a conflict. */
	public static synchronized void storeConflictingSave(String playerId, String name, byte[] data)
	{
		ms_conflicts.put(playerId + "/" + name, data);
	}

	/** A player waiting to be auto-matched. */
	public static synchronized void addWaitingPlayer(String playerId, String displayName)
	{
		ms_waiting.add(new Player(playerId, displayName, null));
	}

	/** Another player invites the signed-in player to a room. */
	public static Invitation receiveInvitation(String inviterId, String inviterName)
	{
		final Invitation invitation = new Invitation(newId("invitation-"), new Participant(inviterId, inviterName));
		synchronized (GamesService.class)
		{
			ms_invitations.put(invitation.getInvitationId(), invitation);
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (ms_invitationCallback != null)
					ms_invitationCallback.onInvitationReceived(invitation);
			}
		});
		return invitation;
	}

	/** The inviter withdrew an invitation. */
	public static void removeInvitation(final String invitationId)
	{
		synchronized (GamesService.class)
		{
			ms_invitations.remove(invitationId);
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (ms_invitationCallback != null)
					ms_invitationCallback.onInvitationRemoved(invitationId);
			}
		});
	}

	/** The game was launched by accepting this invitation. */
	public static synchronized void setActivationHint(Invitation invitation)
	{
		ms_activationHint = new Bundle();
		ms_activationHint.putParcelable("invitation", invitation);
	}

	/** A player in the room sends the signed-in player a message. */
	public static void deliverMessage(final String senderId, final byte[] data)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (ms_roomConfig != null)
					ms_roomConfig.messageListener.onRealTimeMessageReceived(new RealTimeMessage(senderId, data));
			}
		});
	}

	/** A player leaves the room: the room goes on without them. */
	public static void playerLeaves(final String playerId)
	{
		final Room room;
		synchronized (GamesService.class)
		{
			if (ms_room == null)
				return;
			ArrayList<Participant> players = ms_room.getParticipants();
			for (int i = players.size() - 1; i >= 0; i--)
				if (players.get(i).getParticipantId().equals(playerId))
					players.remove(i);
			room = ms_room = new Room(ms_room.getRoomId(), players);
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (ms_roomConfig != null)
				{
					ms_roomConfig.statusCallback.onPeerLeft(room, Collections.singletonList(playerId));
					ms_roomConfig.statusCallback.onPeersDisconnected(room, Collections.singletonList(playerId));
				}
			}
		});
	}

	public static synchronized List<SentMessage> getSentMessages()
	{
		return new ArrayList<SentMessage>(ms_sent);
	}

	/** The room the signed-in player is in, or null. */
	public static synchronized Room getRoom()
	{
		return ms_room;
	}
}
