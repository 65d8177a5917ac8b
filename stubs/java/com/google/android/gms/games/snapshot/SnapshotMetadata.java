/*
 * Stand-in for a saved game's metadata (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	/** The service's key: player and name. */
	public final String key;
	private final String m_uniqueName;

	public SnapshotMetadata(String key, String uniqueName)
	{
		this.key = key;
		m_uniqueName = uniqueName;
	}

	public String getUniqueName()
	{
		return m_uniqueName;
	}
}
