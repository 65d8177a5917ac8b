/*
 * Stand-in for a Google account (sign-in service stand-in; see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount
{
	private final String m_id;
	private final String m_displayName;
	private final String m_email;
	private final Uri m_photoUrl;

	/**
	 * This stub keeps only id, name, email and photo, while the real account also carries tokens
	 * and granted scopes.
	 */
	GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl)
	{
		m_id = id;
		m_displayName = displayName;
		m_email = email;
		m_photoUrl = photoUrl;
	}

	public String getId()
	{
		return m_id;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public String getEmail()
	{
		return m_email;
	}

	public Uri getPhotoUrl()
	{
		return m_photoUrl;
	}
}
