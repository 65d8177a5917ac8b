/*
 * Stand-in for the Facebook SDK's Graph API response (sign-in service stand-in; see FacebookSdk).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject m_json;
	private final FacebookRequestError m_error;

	GraphResponse(JSONObject json, FacebookRequestError error)
	{
		m_json = json;
		m_error = error;
	}

	public JSONObject getJSONObject()
	{
		return m_json;
	}

	public FacebookRequestError getError()
	{
		return m_error;
	}
}
