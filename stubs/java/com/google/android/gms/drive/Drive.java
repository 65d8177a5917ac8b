/*
 * Stand-in for the Drive API (Play services stand-in; see GoogleSignIn): only its app folder scope,
 * which saved games ask for at sign-in.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive
{
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

	private Drive()
	{
	}
}
