/*
 * Stand-in for the saved games client (game service stand-in; see GamesService). Saves are kept per
 * player and name. A version stored by GamesService.storeConflictingSave is returned by open as a
 * conflict until resolveConflict.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient
{
	public static final int RESOLUTION_POLICY_MANUAL = -1;
	/** No save of that name, and none was to be made. */
	public static final int SNAPSHOT_NOT_FOUND = 4000;
	/** The contents are over GamesService.MAX_SNAPSHOT_SIZE. */
	public static final int SNAPSHOT_TOO_LARGE = 4002;

	public static class DataOrConflict<T>
	{
		private final T m_data;
		private final SnapshotConflict m_conflict;

		DataOrConflict(T data, SnapshotConflict conflict)
		{
			m_data = data;
			m_conflict = conflict;
		}

		public boolean isConflict()
		{
			return m_conflict != null;
		}

		public T getData()
		{
			return m_data;
		}

		public SnapshotConflict getConflict()
		{
			return m_conflict;
		}
	}

	public static class SnapshotConflict
	{
		private final String m_conflictId;
		private final Snapshot m_snapshot;
		private final Snapshot m_conflictingSnapshot;

		SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot)
		{
			m_conflictId = conflictId;
			m_snapshot = snapshot;
			m_conflictingSnapshot = conflictingSnapshot;
		}

		public String getConflictId()
		{
			return m_conflictId;
		}

		public Snapshot getSnapshot()
		{
			return m_snapshot;
		}

		public Snapshot getConflictingSnapshot()
		{
			return m_conflictingSnapshot;
		}
	}

	private final String m_playerId;

	SnapshotsClient(String playerId)
	{
		m_playerId = playerId;
	}

	/**
	 * conflictPolicy is ignored, so a stored conflict always comes back to the caller, while the
	 * real client resolves it itself unless the policy is manual.
	 */
	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy)
	{
		synchronized (GamesService.class)
		{
			if (GamesService.ms_offline)
				return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
			SnapshotMetadata metadata = new SnapshotMetadata(m_playerId + "/" + name, name);
			byte[] data = GamesService.ms_snapshots.get(metadata.key);
			if (data == null && !createIfNotFound)
				return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND)));
			if (data == null)
				GamesService.ms_snapshots.put(metadata.key, data = new byte[0]);
			byte[] conflicting = GamesService.ms_conflicts.get(metadata.key);
			if (conflicting != null)
			{
				Snapshot theirs = new Snapshot(metadata, conflicting);
				return Tasks.forResult(new DataOrConflict<Snapshot>(null, new SnapshotConflict(metadata.key, new Snapshot(metadata, data), theirs)));
			}
			return Tasks.forResult(new DataOrConflict<Snapshot>(new Snapshot(metadata, data), null));
		}
	}

	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot)
	{
		synchronized (GamesService.class)
		{
			GamesService.ms_conflicts.remove(conflictId);
			GamesService.ms_snapshots.put(conflictId, snapshot.getSnapshotContents().readFully());
			return open(snapshot.getMetadata().getUniqueName(), true, RESOLUTION_POLICY_MANUAL);
		}
	}

	/**
	 * The change is ignored, so description, played time and cover image are not applied as the
	 * real client does; only the contents are stored.
	 */
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
	{
		byte[] data = snapshot.getSnapshotContents().readFully();
		if (data.length > GamesService.MAX_SNAPSHOT_SIZE)
			return Tasks.forException(new ApiException(new Status(SNAPSHOT_TOO_LARGE)));
		synchronized (GamesService.class)
		{
			GamesService.ms_snapshots.put(snapshot.getMetadata().key, data);
		}
		return Tasks.forResult(snapshot.getMetadata());
	}

	public Task<String> delete(SnapshotMetadata metadata)
	{
		synchronized (GamesService.class)
		{
			if (GamesService.ms_offline)
				return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
			GamesService.ms_snapshots.remove(metadata.key);
			GamesService.ms_conflicts.remove(metadata.key);
		}
		return Tasks.forResult(metadata.key);
	}

	public Task<Integer> getMaxDataSize()
	{
		return Tasks.forResult(GamesService.MAX_SNAPSHOT_SIZE);
	}
}
