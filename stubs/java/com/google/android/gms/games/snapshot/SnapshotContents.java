/*
 * Stand-in for a saved game's contents (game service stand-in; see GamesService): a copy that is
 * sent back to the service on commit.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotContents
{
	private byte[] m_data;

	SnapshotContents(byte[] data)
	{
		m_data = data.clone();
	}

	public byte[] readFully()
	{
		return m_data.clone();
	}

	public boolean writeBytes(byte[] content)
	{
		m_data = content.clone();
		return true;
	}
}
