/*
 * Stand-in for the Facebook SDK's exception (sign-in service stand-in; see FacebookSdk).
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
