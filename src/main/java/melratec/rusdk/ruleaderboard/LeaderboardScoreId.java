package melratec.rusdk.ruleaderboard;

/**
 * Defines a score's Id.
 * The Id of a score value is made up of two pieces:
 * string ID text that uniquely identifies the score
 * data type for the score's value
 */
public class LeaderboardScoreId {
    /**
     * These codes are the values stored in type and compared by LeaderboardScore.
     */
    static final int FLOAT_TYPE = 0;
    static final int INTEGER_TYPE = 1;
    static final int STRING_TYPE = 2;

    /** Data type for the score's value:
     * 0 (float)
     * 1 (integer)
     * 2 (string)
     */
    public int type;

    /** Constructs a score Id given the ID and type parameters. */
    LeaderboardScoreId(String id, int type) {
        this.id = id;
        this.type = type;
    }

    /** The string ID for the score. */
    public String id;
}
