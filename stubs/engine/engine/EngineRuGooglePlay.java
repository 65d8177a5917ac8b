package engine;

import com.google.android.gms.games.snapshot.Snapshot;

import melratec.rusdk.rugoogleplay.RuGooglePlay;
import melratec.rusdk.rusocial.SocialUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine: receives RuGooglePlay's native callbacks and records them. It
 * answers the two that return a value plainly: a save conflict keeps the longer save (the local one
 * on a tie), and the licence policy is always consulted.
 */
@Implements(RuGooglePlay.class)
public class EngineRuGooglePlay
{
	@Implementation
	protected byte[] onSnapshotResolve(byte[] localData, byte[] conflictingData)
	{
		Engine.record("onSnapshotResolve", localData, conflictingData);
		return conflictingData.length > localData.length ? conflictingData : localData;
	}

	@Implementation
	protected int onShouldCheckPolicy(int responseCode)
	{
		Engine.record("onShouldCheckPolicy", responseCode);
		return 1;
	}

	@Implementation
	protected void onLAW(int reason)
	{
		Engine.record("onLAW", reason);
	}

	@Implementation
	protected void onLDNA(int reason)
	{
		Engine.record("onLDNA", reason);
	}

	@Implementation
	protected void onSignInResult(int reason)
	{
		Engine.record("onSignInResult", reason);
	}

	@Implementation
	protected void onSignOutResult()
	{
		Engine.record("onSignOutResult");
	}

	@Implementation
	protected void onRequestUserFailure(String errorDesc)
	{
		Engine.record("onRequestUserFailure", errorDesc);
	}

	@Implementation
	protected void onRequestUserSuccess(SocialUser user)
	{
		Engine.record("onRequestUserSuccess", user);
	}

	@Implementation
	protected void onRequestFriendsFailure(String errorDesc)
	{
		Engine.record("onRequestFriendsFailure", errorDesc);
	}

	@Implementation
	protected void onRequestFriendsSuccess(SocialUser[] avFriends)
	{
		Engine.record("onRequestFriendsSuccess", (Object) avFriends);
	}

	@Implementation
	protected void onRecieveData(String senderId, byte[] data)
	{
		Engine.record("onRecieveData", senderId, data);
	}

	@Implementation
	protected void onMatchEvent(int reason, String playerId)
	{
		Engine.record("onMatchEvent", reason, playerId);
	}

	@Implementation
	protected void onPlayerEvent(String partId, boolean bConnected)
	{
		Engine.record("onPlayerEvent", partId, bConnected);
	}

	@Implementation
	protected void onInviteMessage(int reason, String partId, String message)
	{
		Engine.record("onInviteMessage", reason, partId, message);
	}

	@Implementation
	protected void onSnapshotLoaded(Snapshot snapshot, String saveName, boolean bCallback)
	{
		Engine.record("onSnapshotLoaded", snapshot, saveName, bCallback);
	}
}
