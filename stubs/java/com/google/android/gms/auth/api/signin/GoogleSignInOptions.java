/*
 * Stand-in for the Google sign-in options (sign-in service stand-in; see GoogleSignIn). The
 * stand-in grants the profile and every scope; the account's email only when it was asked for.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(false);

	final boolean m_email;

	GoogleSignInOptions(boolean email)
	{
		m_email = email;
	}

	public static final class Builder
	{
		private boolean m_email;

		public Builder(GoogleSignInOptions options)
		{
			m_email = options.m_email;
		}

		public Builder requestProfile()
		{
			return this;
		}

		public Builder requestEmail()
		{
			m_email = true;
			return this;
		}

		/**
		 * Ignores the scopes; the real builder requests them.
		 */
		public Builder requestScopes(Scope scope, Scope... more)
		{
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(m_email);
		}
	}
}
