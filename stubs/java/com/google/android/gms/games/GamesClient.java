/*
 * Stand-in for the games client (game service stand-in; see GamesService): the activation hint
 * carries the invitation the game was launched with, set by GamesService.setActivationHint.
 */
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient
{
	GamesClient()
	{
	}

	public Task<Bundle> getActivationHint()
	{
		synchronized (GamesService.class)
		{
			Bundle hint = GamesService.ms_activationHint;
			GamesService.ms_activationHint = null;
			return Tasks.forResult(hint);
		}
	}
}
