/*
 * Stand-in for the status codes of the games service's callbacks (see GamesService).
 */
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes
{
	public static final int OK = 0;
	public static final int INTERNAL_ERROR = 1;

	private GamesCallbackStatusCodes()
	{
	}
}
