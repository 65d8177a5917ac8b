package engine;

import melratec.rusdk.ruleaderboard.LeaderboardAttachment;
import melratec.rusdk.ruleaderboard.LeaderboardScoreId;
import melratec.rusdk.ruleaderboard.LeaderboardUserData;
import melratec.rusdk.ruleaderboard.Leaderboards;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine: receives Leaderboards' native callbacks and records them.
 */
@Implements(Leaderboards.class)
public class EngineLeaderboards
{
	@Implementation
	protected void onLeaderboardSetScoresSuccess(String tableName, String userIdType, String userId, LeaderboardScoreId[] updatedScoreIds)
	{
		Engine.record("onLeaderboardSetScoresSuccess", tableName, userIdType, userId, updatedScoreIds);
	}

	@Implementation
	protected void onLeaderboardSetScoresFailure()
	{
		Engine.record("onLeaderboardSetScoresFailure");
	}

	@Implementation
	protected void onLeaderboardGetScoreRankingSuccess(String tableName, String userIdType, String userId, String scoreId, int count)
	{
		Engine.record("onLeaderboardGetScoreRankingSuccess", tableName, userIdType, userId, scoreId, count);
	}

	@Implementation
	protected void onLeaderboardGetScoreRankingFailure()
	{
		Engine.record("onLeaderboardGetScoreRankingFailure");
	}

	@Implementation
	protected void onLeaderboardGetScoresForLeaderboardSuccess(String tableName, LeaderboardUserData[] userLeaderboardData)
	{
		Engine.record("onLeaderboardGetScoresForLeaderboardSuccess", tableName, userLeaderboardData);
	}

	@Implementation
	protected void onLeaderboardGetScoresForLeaderboardFailure()
	{
		Engine.record("onLeaderboardGetScoresForLeaderboardFailure");
	}

	@Implementation
	protected void onLeaderboardGetScoresSuccess(String tableName, String userIdType, LeaderboardUserData[] userLeaderboardData)
	{
		Engine.record("onLeaderboardGetScoresSuccess", tableName, userIdType, userLeaderboardData);
	}

	@Implementation
	protected void onLeaderboardGetScoresFailure()
	{
		Engine.record("onLeaderboardGetScoresFailure");
	}

	@Implementation
	protected void onLeaderboardGetAttachmentSuccess(String tableName, String userIdType, String userId, String scoreId, LeaderboardAttachment attachment)
	{
		Engine.record("onLeaderboardGetAttachmentSuccess", tableName, userIdType, userId, scoreId, attachment);
	}

	@Implementation
	protected void onLeaderboardGetAttachmentFailure()
	{
		Engine.record("onLeaderboardGetAttachmentFailure");
	}

	@Implementation
	protected void onLeaderboardSetDeleteRowsResult(boolean bSuccess)
	{
		Engine.record("onLeaderboardSetDeleteRowsResult", bSuccess);
	}

	@Implementation
	protected void onLeaderboardGetSearchSuccess(String tableName, LeaderboardUserData[] userLeaderboardData)
	{
		Engine.record("onLeaderboardGetSearchSuccess", tableName, userLeaderboardData);
	}

	@Implementation
	protected void onLeaderboardGetSearchFailure()
	{
		Engine.record("onLeaderboardGetSearchFailure");
	}
}
