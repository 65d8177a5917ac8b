/*
 * Stand-in for an open saved game (game service stand-in; see GamesService).
 */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata m_metadata;
	private final SnapshotContents m_contents;

	public Snapshot(SnapshotMetadata metadata, byte[] data)
	{
		m_metadata = metadata;
		m_contents = new SnapshotContents(data);
	}

	public SnapshotMetadata getMetadata()
	{
		return m_metadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return m_contents;
	}
}
