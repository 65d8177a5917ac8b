/*
 * Stand-in for a player in a room or invitation (game service stand-in; see GamesService). A
 * participant's id is the player's id.
 */
package com.google.android.gms.games.multiplayer;

public class Participant
{
	private final String m_id;
	private final String m_displayName;

	public Participant(String id, String displayName)
	{
		m_id = id;
		m_displayName = displayName;
	}

	public String getParticipantId()
	{
		return m_id;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}
}
