/*
 * Stand-in for the Facebook SDK's callback manager (sign-in service stand-in; see FacebookSdk): it
 * hands activity results to the SDK part that started the activity.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager
{
	/** Takes the result of an activity that the SDK started with this request code. */
	public interface ResultHandler
	{
		public boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, ResultHandler> m_handlers = new HashMap<Integer, ResultHandler>();

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	public void registerCallback(int requestCode, ResultHandler handler)
	{
		m_handlers.put(requestCode, handler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ResultHandler handler = m_handlers.get(requestCode);
		return handler != null && handler.onActivityResult(resultCode, data);
	}
}
