package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

/**
 * The licence policy: keeps the last response of the licensing service, obfuscated, in the app's
 * preferences, and allows access only after a verified LICENSED response.
 */
public class ServerManagedXp
{
	/** Response codes of the licensing service. */
	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;
	public static final int ERROR_CONTACTING_SERVER = 0x101;

	private static final String PREFS_FILE = "melratec.licensing.ServerManagedXp";
	private static final String PREF_LAST_RESPONSE = "lastResponse";

	private final SharedPreferences m_prefs;
	private final AESObfuscator m_obfuscator;
	private int m_lastResponse;

	public ServerManagedXp(Context context, AESObfuscator obfuscator)
	{
		m_prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		m_obfuscator = obfuscator;
		// Access stays refused until a stored value reads back.
		m_lastResponse = NOT_LICENSED;
		try
		{
			String stored = m_obfuscator.unobfuscate(m_prefs.getString(PREF_LAST_RESPONSE, null), PREF_LAST_RESPONSE);
			if (stored != null)
				m_lastResponse = Integer.parseInt(stored);
		}
		catch (GeneralSecurityException e)
		{
			// A value from another device or package counts as unlicensed.
		}
	}

	/**
	 * Takes a response that XChkX has verified: LICENSED only when its signed data checked out.
	 */
	public void processServerResponse(int response)
	{
		m_lastResponse = response;
		// commit writes before returning, so a ServerManagedXp built right after this reads the
		// same response.
		m_prefs.edit().putString(PREF_LAST_RESPONSE, m_obfuscator.obfuscate(Integer.toString(response), PREF_LAST_RESPONSE)).commit();
	}

	public int getLastResponse()
	{
		return m_lastResponse;
	}

	public boolean allowAccess()
	{
		return m_lastResponse == LICENSED;
	}
}
