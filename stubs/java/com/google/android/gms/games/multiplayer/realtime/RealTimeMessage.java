/*
 * Stand-in for a message from another player in the room (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage
{
	private final String m_senderId;
	private final byte[] m_data;

	public RealTimeMessage(String senderId, byte[] data)
	{
		m_senderId = senderId;
		m_data = data;
	}

	public String getSenderParticipantId()
	{
		return m_senderId;
	}

	public byte[] getMessageData()
	{
		return m_data;
	}
}
