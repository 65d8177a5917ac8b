/*
 * Stand-in for the Facebook SDK, a sign-in service that cannot be reached here. Plain and in
 * memory: it keeps the users that a test adds, their friends and their feeds, and answers the
 * calls of SocialService from them.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FacebookSdk
{
	/** A user of the stand-in network. */
	public static final class User
	{
		public final String id;
		public final String name;
		public final String pictureUrl;
		public final List<String> friendIds = new ArrayList<String>();
		public final List<String> feed = new ArrayList<String>();

		User(String id, String name, String pictureUrl)
		{
			this.id = id;
			this.name = name;
			this.pictureUrl = pictureUrl;
		}
	}

	private static final Map<String, User> ms_users = new LinkedHashMap<String, User>();

	private FacebookSdk()
	{
	}

	public static void sdkInitialize(Context applicationContext)
	{
		// Nothing to set up: the users are in memory.
	}

	/** Adds a user to the network, as the outside world would. */
	public static synchronized User addUser(String id, String name, String pictureUrl)
	{
		User user = new User(id, name, pictureUrl);
		ms_users.put(id, user);
		return user;
	}

	public static synchronized User getUser(String id)
	{
		return ms_users.get(id);
	}
}
