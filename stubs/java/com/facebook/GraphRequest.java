/*
 * Stand-in for the Facebook SDK's Graph API request (sign-in service stand-in; see FacebookSdk).
 * Answers "me", "me/friends" and a POST to "/{id}/feed" from the stand-in's users; anything else
 * fails. The callback runs on the main thread, as the SDK's does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface Callback
	{
		public void onCompleted(GraphResponse response);
	}

	private final AccessToken m_token;
	private final String m_path;
	private final HttpMethod m_method;
	private Bundle m_parameters;
	private Callback m_callback;

	public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback)
	{
		m_token = token;
		m_path = path;
		m_parameters = parameters != null ? parameters : new Bundle();
		m_method = method != null ? method : HttpMethod.GET;
		m_callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback)
	{
		return new GraphRequest(token, path, null, HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters)
	{
		m_parameters = parameters;
	}

	public void setCallback(Callback callback)
	{
		m_callback = callback;
	}

	public void executeAsync()
	{
		// The request runs at once on the calling thread and only the callback is posted, while
		// the SDK runs the request itself in the background.
		final GraphResponse response = execute();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_callback != null)
					m_callback.onCompleted(response);
			}
		});
	}

	private GraphResponse execute()
	{
		FacebookSdk.User me = m_token == null ? null : FacebookSdk.getUser(m_token.getUserId());
		if (me == null)
			return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
		try
		{
			// A fields parameter is ignored: the id, name and picture are always returned, while
			// the Graph API returns only the fields it is asked for.
			if (m_method == HttpMethod.GET && m_path.equals("me"))
				return new GraphResponse(toJson(me), null);
			if (m_method == HttpMethod.GET && m_path.equals("me/friends"))
			{
				JSONArray friends = new JSONArray();
				for (String id : me.friendIds)
					friends.put(toJson(FacebookSdk.getUser(id)));
				return new GraphResponse(new JSONObject().put("data", friends), null);
			}
			String[] parts = m_path.split("/");
			FacebookSdk.User target = parts.length == 3 ? FacebookSdk.getUser(parts[1]) : null;
			if (m_method == HttpMethod.POST && target != null && parts[2].equals("feed") && m_parameters.containsKey("message"))
			{
				target.feed.add(m_parameters.getString("message"));
				return new GraphResponse(new JSONObject().put("id", target.id + "_" + target.feed.size()), null);
			}
		}
		catch (JSONException e)
		{
			return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
		}
		return new GraphResponse(null, new FacebookRequestError("Unknown path components: " + m_path));
	}

	private static JSONObject toJson(FacebookSdk.User user) throws JSONException
	{
		JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", user.pictureUrl));
		return new JSONObject().put("id", user.id).put("name", user.name).put("picture", picture);
	}
}
