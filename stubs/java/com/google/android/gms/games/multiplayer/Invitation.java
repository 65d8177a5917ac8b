/*
 * Stand-in for an invitation to a real-time room (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the library's Invitation interface, this is a plain class holding only an id and an
 * inviter, and it parcels just those.
 */
public class Invitation implements Parcelable
{
	private final String m_id;
	private final Participant m_inviter;

	public Invitation(String id, Participant inviter)
	{
		m_id = id;
		m_inviter = inviter;
	}

	public String getInvitationId()
	{
		return m_id;
	}

	public Participant getInviter()
	{
		return m_inviter;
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
		out.writeString(m_inviter.getParticipantId());
		out.writeString(m_inviter.getDisplayName());
	}

	public static final Creator<Invitation> CREATOR = new Creator<Invitation>()
	{
		@Override
		public Invitation createFromParcel(Parcel in)
		{
			String id = in.readString();
			String inviterId = in.readString();
			return new Invitation(id, new Participant(inviterId, in.readString()));
		}

		@Override
		public Invitation[] newArray(int size)
		{
			return new Invitation[size];
		}
	};
}
