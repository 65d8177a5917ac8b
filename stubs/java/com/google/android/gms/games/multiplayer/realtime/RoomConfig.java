/*
 * Stand-in for a real-time room's configuration (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig
{
	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

	public final RoomUpdateCallback updateCallback;
	public final OnRealTimeMessageReceivedListener messageListener;
	public final RoomStatusUpdateCallback statusCallback;
	public final Bundle autoMatchCriteria;
	public final String invitationId;
	public final ArrayList<String> invitees;

	RoomConfig(Builder b)
	{
		updateCallback = b.m_updateCallback;
		messageListener = b.m_messageListener;
		statusCallback = b.m_statusCallback;
		autoMatchCriteria = b.m_autoMatchCriteria;
		invitationId = b.m_invitationId;
		invitees = b.m_invitees;
	}

	/**
	 * Unlike the library, which also puts exclusiveBitMask into the bundle, this stub ignores that
	 * argument and stores only the minimum and maximum player counts.
	 */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask)
	{
		Bundle criteria = new Bundle();
		criteria.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		return criteria;
	}

	public static Builder builder(RoomUpdateCallback callback)
	{
		return new Builder(callback);
	}

	public static final class Builder
	{
		private final RoomUpdateCallback m_updateCallback;
		private OnRealTimeMessageReceivedListener m_messageListener;
		private RoomStatusUpdateCallback m_statusCallback;
		private Bundle m_autoMatchCriteria;
		private String m_invitationId;
		private final ArrayList<String> m_invitees = new ArrayList<String>();

		Builder(RoomUpdateCallback callback)
		{
			m_updateCallback = callback;
		}

		public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener)
		{
			m_messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback)
		{
			m_statusCallback = callback;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria)
		{
			m_autoMatchCriteria = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId)
		{
			m_invitationId = invitationId;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds)
		{
			m_invitees.addAll(playerIds);
			return this;
		}

		public RoomConfig build()
		{
			return new RoomConfig(this);
		}
	}
}
