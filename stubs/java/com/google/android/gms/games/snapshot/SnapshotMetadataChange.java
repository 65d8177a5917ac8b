/*
 * Stand-in for a change to a saved game's metadata (game service stand-in; see GamesService); the
 * stand-in keeps no description or cover image, so a change holds nothing.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	SnapshotMetadataChange()
	{
	}

	public static final class Builder
	{
		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange();
		}
	}
}
