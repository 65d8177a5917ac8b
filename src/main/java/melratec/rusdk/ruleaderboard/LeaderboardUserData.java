package melratec.rusdk.ruleaderboard;

public class LeaderboardUserData {

    /**
     * Username associated with this userId and userIdType.
     */
    public String username;

    /**
     * UserId of this user.
     */
    public String userId;

    /**
     * A user id type that uniquely identifies the user.
     */
    public String userIdType;

    /**
     * Time when this data was last updated.
     */
    public long updatedAt;

    /**
     * Scores of this user.
     */
    public LeaderboardScore[] leaderboardScores;


    /**
     * The argument order puts userIdType before userId, unlike the field order; leaderboardScores
     * is left null here.
     */
    LeaderboardUserData(String username, String userIdType, String userId, long updateAt) {
        this.updatedAt = updateAt;
        this.username = username;
        this.userId = userId;
        this.userIdType = userIdType;
    }
}
