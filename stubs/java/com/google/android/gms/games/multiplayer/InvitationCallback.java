/*
 * Stand-in for the invitation callback (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback
{
	public abstract void onInvitationReceived(Invitation invitation);

	public abstract void onInvitationRemoved(String invitationId);
}
