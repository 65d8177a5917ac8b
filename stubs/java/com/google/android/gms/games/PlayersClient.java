/*
 * Stand-in for the players client (game service stand-in; see GamesService). Recently played
 * players are the players met in rooms; the search screen is an activity started for result.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class PlayersClient
{
	public static final String ACTION_SEARCH_PLAYERS = "com.google.android.gms.games.SEARCH_PLAYERS";

	private final Player m_player;

	PlayersClient(Player player)
	{
		m_player = player;
	}

	public Task<Player> getCurrentPlayer()
	{
		return Tasks.forResult(m_player);
	}

	/**
	 * forceReload is ignored: every call reads the current list, never a cache.
	 */
	public Task<AnnotatedData<PlayerBuffer>> loadRecentlyPlayedWithPlayers(int pageSize, boolean forceReload)
	{
		synchronized (GamesService.class)
		{
			List<Player> met = GamesService.ms_recentlyPlayed.get(m_player.getPlayerId());
			met = met != null ? met : new ArrayList<Player>();
			return Tasks.forResult(new AnnotatedData<PlayerBuffer>(new PlayerBuffer(met.subList(0, Math.min(pageSize, met.size())))));
		}
	}

	public Task<Intent> getPlayerSearchIntent()
	{
		return Tasks.forResult(new Intent(ACTION_SEARCH_PLAYERS));
	}
}
