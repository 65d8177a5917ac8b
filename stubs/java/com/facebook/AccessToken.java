/*
 * Stand-in for the Facebook SDK's access token (sign-in service stand-in; see FacebookSdk).
 */
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken
{
	/**
	 * The current token is kept only in memory here, while the Facebook SDK also caches it on
	 * disk.
	 */
	private static AccessToken ms_current;

	private final String m_userId;
	private final Set<String> m_permissions;

	public AccessToken(String userId, Set<String> permissions)
	{
		m_userId = userId;
		m_permissions = Collections.unmodifiableSet(permissions);
	}

	public static synchronized AccessToken getCurrentAccessToken()
	{
		return ms_current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken token)
	{
		ms_current = token;
	}

	public String getUserId()
	{
		return m_userId;
	}

	public Set<String> getPermissions()
	{
		return m_permissions;
	}
}
