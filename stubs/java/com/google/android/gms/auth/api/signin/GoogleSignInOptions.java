/*
 * Stand-in for the Google sign-in options (sign-in service stand-in; see GoogleSignIn). The
 * stand-in grants the profile and every scope, so the options hold nothing.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	GoogleSignInOptions()
	{
	}

	public static final class Builder
	{
		public Builder(GoogleSignInOptions options)
		{
		}

		public Builder requestProfile()
		{
			return this;
		}

		public Builder requestScopes(Scope scope, Scope... more)
		{
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions();
		}
	}
}
