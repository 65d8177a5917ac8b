/*
 * Stand-in for a real-time room (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room
{
	private final String m_id;
	private final ArrayList<Participant> m_participants;

	public Room(String id, ArrayList<Participant> participants)
	{
		m_id = id;
		m_participants = participants;
	}

	public String getRoomId()
	{
		return m_id;
	}

	public ArrayList<Participant> getParticipants()
	{
		return new ArrayList<Participant>(m_participants);
	}

	/** A participant's id is the player's id here; null when the player is not in the room. */
	public String getParticipantId(String playerId)
	{
		for (Participant p : m_participants)
			if (p.getParticipantId().equals(playerId))
				return playerId;
		return null;
	}
}
