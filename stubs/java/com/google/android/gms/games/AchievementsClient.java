/*
 * Stand-in for the achievements client (game service stand-in; see GamesService).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;

public class AchievementsClient
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	private final String m_playerId;

	AchievementsClient(String playerId)
	{
		m_playerId = playerId;
	}

	/**
	 * The real client sends the unlock to Play Games, but this stub only adds the id to an
	 * in-memory set per player in GamesService.
	 */
	public void unlock(String id)
	{
		synchronized (GamesService.class)
		{
			if (!GamesService.ms_achievements.containsKey(m_playerId))
				GamesService.ms_achievements.put(m_playerId, new LinkedHashSet<String>());
			GamesService.ms_achievements.get(m_playerId).add(id);
		}
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
	}
}
