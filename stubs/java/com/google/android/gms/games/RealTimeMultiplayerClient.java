/*
 * Stand-in for the real-time multiplayer client (game service stand-in; see GamesService). create
 * and join build a room of this player with the invitees or the waiting players, and report it
 * through the config's callbacks on the main thread. Sent messages are kept in GamesService. The
 * opponent picker is an activity started for result.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class RealTimeMultiplayerClient
{
	public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

	public interface ReliableMessageSentCallback
	{
		public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	private final Player m_player;
	private static int ms_nextToken = 1;

	RealTimeMultiplayerClient(Player player)
	{
		m_player = player;
	}

	/**
	 * In real rooms a participant id is scoped to the room and differs from the player id, while
	 * this stub uses the player id as the participant id.
	 */
	private Participant me()
	{
		return new Participant(m_player.getPlayerId(), m_player.getDisplayName());
	}

	/**
	 * With auto-match criteria, takes as many waiting players as the maximum allows; with fewer
	 * than the minimum, the room waits in auto-matching.
	 */
	public Task<Void> create(final RoomConfig config)
	{
		final ArrayList<Participant> players = new ArrayList<Participant>();
		players.add(me());
		// Invitees join the room at once, with their id as display name, whereas real invitees
		// must accept before they are in the room.
		for (String id : config.invitees)
			players.add(new Participant(id, id));
		int wanted = 0;
		int needed = 0;
		if (config.autoMatchCriteria != null)
		{
			wanted = config.autoMatchCriteria.getInt(RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS);
			needed = config.autoMatchCriteria.getInt(RoomConfig.EXTRA_MIN_AUTOMATCH_PLAYERS);
		}
		synchronized (GamesService.class)
		{
			while (wanted-- > 0 && !GamesService.ms_waiting.isEmpty())
			{
				Player p = GamesService.ms_waiting.remove(0);
				players.add(new Participant(p.getPlayerId(), p.getDisplayName()));
				needed--;
			}
		}
		final Room room = enter(config, players);
		final boolean matched = needed <= 0;
		GamesService.post(new Runnable()
		{
			@Override
			public void run()
			{
				config.updateCallback.onRoomCreated(GamesCallbackStatusCodes.OK, room);
				// Once matched, the room connects in the same callback, with no wait for peers to
				// join as there is in a real room.
				if (matched)
					connect(config, room);
				else
					config.statusCallback.onRoomAutoMatching(room);
			}
		});
		return Tasks.forResult(null);
	}

	/**
	 * Joins the inviter's room; an invitation the service does not know fails.
	 */
	public Task<Void> join(final RoomConfig config)
	{
		final Invitation invitation;
		synchronized (GamesService.class)
		{
			invitation = GamesService.ms_invitations.remove(config.invitationId);
		}
		ArrayList<Participant> players = new ArrayList<Participant>();
		if (invitation != null)
		{
			players.add(invitation.getInviter());
			players.add(me());
		}
		final Room room = invitation != null ? enter(config, players) : null;
		GamesService.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (room == null)
				{
					config.updateCallback.onJoinedRoom(GamesCallbackStatusCodes.INTERNAL_ERROR, null);
					return;
				}
				config.updateCallback.onJoinedRoom(GamesCallbackStatusCodes.OK, room);
				connect(config, room);
			}
		});
		return Tasks.forResult(null);
	}

	private Room enter(RoomConfig config, ArrayList<Participant> players)
	{
		Room room = new Room(GamesService.newId("room-"), players);
		synchronized (GamesService.class)
		{
			GamesService.ms_room = room;
			GamesService.ms_roomConfig = config;
			List<Player> met = GamesService.ms_recentlyPlayed.get(m_player.getPlayerId());
			if (met == null)
				GamesService.ms_recentlyPlayed.put(m_player.getPlayerId(), met = new ArrayList<Player>());
			// Each player stands in the list once, the latest first.
			for (Participant p : players)
				if (!p.getParticipantId().equals(m_player.getPlayerId()))
				{
					for (int i = met.size() - 1; i >= 0; i--)
						if (met.get(i).getPlayerId().equals(p.getParticipantId()))
							met.remove(i);
					met.add(0, new Player(p.getParticipantId(), p.getDisplayName(), null));
				}
		}
		return room;
	}

	private void connect(RoomConfig config, Room room)
	{
		List<String> peers = new ArrayList<String>();
		for (Participant p : room.getParticipants())
			if (!p.getParticipantId().equals(m_player.getPlayerId()))
				peers.add(p.getParticipantId());
		config.statusCallback.onConnectedToRoom(room);
		config.statusCallback.onPeersConnected(room, peers);
		config.updateCallback.onRoomConnected(GamesCallbackStatusCodes.OK, room);
	}

	public Task<Void> leave(final RoomConfig config, final String roomId)
	{
		synchronized (GamesService.class)
		{
			if (GamesService.ms_room != null && GamesService.ms_room.getRoomId().equals(roomId))
			{
				GamesService.ms_room = null;
				GamesService.ms_roomConfig = null;
			}
		}
		GamesService.post(new Runnable()
		{
			@Override
			public void run()
			{
				config.updateCallback.onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
			}
		});
		return Tasks.forResult(null);
	}

	private static boolean send(byte[] data, String roomId, String recipient, boolean reliable)
	{
		synchronized (GamesService.class)
		{
			if (GamesService.ms_room == null || !GamesService.ms_room.getRoomId().equals(roomId))
				return false;
			// The message is only recorded in GamesService, never delivered, so success means only
			// that the room id matched the current room.
			GamesService.ms_sent.add(new GamesService.SentMessage(data.clone(), recipient, reliable));
			return true;
		}
	}

	public Task<Integer> sendReliableMessage(byte[] data, String roomId, final String recipientId, final ReliableMessageSentCallback callback)
	{
		final int status = send(data, roomId, recipientId, true) ? GamesCallbackStatusCodes.OK : GamesCallbackStatusCodes.INTERNAL_ERROR;
		final int token;
		synchronized (RealTimeMultiplayerClient.class)
		{
			token = ms_nextToken++;
		}
		GamesService.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (callback != null)
					callback.onRealTimeMessageSent(status, token, recipientId);
			}
		});
		return Tasks.forResult(token);
	}

	public Task<Void> sendUnreliableMessage(byte[] data, String roomId, String recipientId)
	{
		send(data, roomId, recipientId, false);
		return Tasks.forResult(null);
	}

	public Task<Void> sendUnreliableMessageToOthers(byte[] data, String roomId)
	{
		send(data, roomId, null, false);
		return Tasks.forResult(null);
	}

	public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers)
	{
		Intent intent = new Intent(ACTION_SELECT_OPPONENTS).putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
		return Tasks.forResult(intent);
	}
}
