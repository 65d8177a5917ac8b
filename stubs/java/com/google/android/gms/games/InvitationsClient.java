/*
 * Stand-in for the invitations client (game service stand-in; see GamesService). The inbox is an
 * activity started for result.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class InvitationsClient
{
	public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

	InvitationsClient()
	{
	}

	public Task<Void> registerInvitationCallback(InvitationCallback callback)
	{
		synchronized (GamesService.class)
		{
			GamesService.ms_invitationCallback = callback;
		}
		return Tasks.forResult(null);
	}

	public Task<Intent> getInvitationInboxIntent()
	{
		return Tasks.forResult(new Intent(ACTION_SHOW_INVITATIONS));
	}
}
