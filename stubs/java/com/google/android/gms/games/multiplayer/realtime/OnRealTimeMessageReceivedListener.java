/*
 * Stand-in for the real-time message listener (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener
{
	public void onRealTimeMessageReceived(RealTimeMessage message);
}
