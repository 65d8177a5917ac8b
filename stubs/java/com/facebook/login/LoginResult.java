/*
 * Stand-in for the Facebook SDK's login result (sign-in service stand-in; see FacebookSdk); the
 * logged-in token is AccessToken.getCurrentAccessToken().
 */
package com.facebook.login;

public class LoginResult
{
	LoginResult()
	{
	}
}
