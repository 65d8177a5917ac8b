/*
 * Stand-in for the Play Games entry point (game service stand-in; see GamesService): each client
 * acts for the player of the account it is made with.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
	private Games()
	{
	}

	/**
	 * Here the player id is the account's id, whereas a Play Games player id is its own
	 * identifier, apart from the Google account id.
	 */
	static Player playerOf(GoogleSignInAccount account)
	{
		return new Player(account.getId(), account.getDisplayName(), account.getPhotoUrl());
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
	{
		return new PlayersClient(playerOf(account));
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient(account.getId());
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
	{
		return new SnapshotsClient(account.getId());
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
	{
		return new GamesClient();
	}

	public static InvitationsClient getInvitationsClient(Activity activity, GoogleSignInAccount account)
	{
		return new InvitationsClient();
	}

	public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity, GoogleSignInAccount account)
	{
		return new RealTimeMultiplayerClient(playerOf(account));
	}
}
