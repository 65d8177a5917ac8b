/*
 * Stand-in for a list of players (game service stand-in; see GamesService).
 */
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuffer
{
	private final List<Player> m_players;

	PlayerBuffer(List<Player> players)
	{
		m_players = new ArrayList<Player>(players);
	}

	public int getCount()
	{
		return m_players.size();
	}

	public Player get(int i)
	{
		return m_players.get(i);
	}

	/** The service's buffer holds data until released; this one holds only its list. */
	public void release()
	{
		m_players.clear();
	}
}
