/*
 * Stand-in for the Facebook SDK's request error (sign-in service stand-in; see FacebookSdk).
 */
package com.facebook;

public final class FacebookRequestError
{
	private final String m_message;

	FacebookRequestError(String message)
	{
		m_message = message;
	}

	public String getErrorMessage()
	{
		return m_message;
	}
}
