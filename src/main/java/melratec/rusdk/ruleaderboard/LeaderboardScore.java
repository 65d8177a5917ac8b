package melratec.rusdk.ruleaderboard;

/**
 * A score holds one value, chosen by scoreId.type; the unused value fields stay at their defaults
 * of 0, 0.0 or null.
 */
public class LeaderboardScore {

    /**
     * Score Id for the received score.
     */
    public LeaderboardScoreId scoreId;

    /**
     * Double value of the score.
     * Zero if this score is not a double.
     */
    public double doubleValue;

    /**
     * Integer value of the score.
     * Zero if this score is not an integer.
     */
    public int integerValue;

    /**
     * String value of the score.
     * Null if this score is not a string.
     */
    public String stringValue;

    public LeaderboardAttachment attachment;

    /**
     * Only doubleValue is set; the type tag is whatever the supplied scoreId holds.
     */
    LeaderboardScore(LeaderboardScoreId scoreId, double score, LeaderboardAttachment attachment) {
        this.scoreId = scoreId;
        doubleValue = score;
        this.attachment = attachment;
    }

    /**
     * Builds an ID tagged FLOAT_TYPE, so getValueAsString reads doubleValue.
     */
    LeaderboardScore(String scoreId, double score, LeaderboardAttachment attachment) {
        this(new LeaderboardScoreId(scoreId, LeaderboardScoreId.FLOAT_TYPE), score, attachment);
    }

    LeaderboardScore(LeaderboardScoreId scoreId, int score, LeaderboardAttachment attachment) {
        this.scoreId = scoreId;
        integerValue = score;
        this.attachment = attachment;
    }

    LeaderboardScore(String scoreId, int score, LeaderboardAttachment attachment) {
        this(new LeaderboardScoreId(scoreId, LeaderboardScoreId.INTEGER_TYPE), score, attachment);
    }

    LeaderboardScore(LeaderboardScoreId scoreId, String val, LeaderboardAttachment attachment) {
        this.scoreId = scoreId;
        stringValue = val;
        this.attachment = attachment;
    }

    LeaderboardScore(String scoreId, String val, LeaderboardAttachment attachment) {
        this(new LeaderboardScoreId(scoreId, LeaderboardScoreId.STRING_TYPE), val, attachment);
    }

    /**
     * Returns whether or not this score contains an attachment.
     *
     * @return True if this score has an attachment.
     */
    public boolean hasAttachment() {
        // An attachment object alone is not enough; it must also report data.
        return attachment != null && attachment.hasData();
    }

    /**
     * Returns this score value as a string.  Note that this should only be
     * used for informational purposes or for printing to the screen.
     *
     * @return String equivalent of this score's value.
     */
    public String getValueAsString() {
        // Any type other than float or integer falls through to stringValue, which may be null.
        if (scoreId.type == LeaderboardScoreId.FLOAT_TYPE)
            return String.valueOf(doubleValue);
        else if (scoreId.type == LeaderboardScoreId.INTEGER_TYPE)
            return String.valueOf(integerValue);
        else
            return stringValue;
    }
}
