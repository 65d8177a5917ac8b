/*
 * Stand-in for a Play Games player (game service stand-in; see GamesService).
 */
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * In Play Games, Player is an interface, but here it is a plain class that a test builds through a
 * public constructor, holding only id, name and image.
 */
public class Player implements Parcelable
{
	private final String m_id;
	private final String m_displayName;
	private final Uri m_hiResImageUri;

	public Player(String id, String displayName, Uri hiResImageUri)
	{
		m_id = id;
		m_displayName = displayName;
		m_hiResImageUri = hiResImageUri;
	}

	public String getPlayerId()
	{
		return m_id;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public Uri getHiResImageUri()
	{
		return m_hiResImageUri;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_id);
		out.writeString(m_displayName);
		out.writeString(m_hiResImageUri != null ? m_hiResImageUri.toString() : null);
	}

	public static final Creator<Player> CREATOR = new Creator<Player>()
	{
		@Override
		public Player createFromParcel(Parcel in)
		{
			String id = in.readString();
			String name = in.readString();
			String uri = in.readString();
			return new Player(id, name, uri != null ? Uri.parse(uri) : null);
		}

		@Override
		public Player[] newArray(int size)
		{
			return new Player[size];
		}
	};
}
