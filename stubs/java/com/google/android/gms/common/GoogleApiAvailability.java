/*
 * Stand-in for Play services' availability check (the Play services app is not on these machines):
 * the stand-ins in this folder are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability ms_instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return ms_instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		// Always SUCCESS, unlike the real check.
		return ConnectionResult.SUCCESS;
	}
}
