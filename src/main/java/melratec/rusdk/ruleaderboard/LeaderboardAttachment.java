package melratec.rusdk.ruleaderboard;

/**
 * Binary data stored beside a score, such as a replay. Data stays null when there is none.
 */
public class LeaderboardAttachment {

    public byte[] data;

    /**
     * True only when there is at least one byte to store.
     */
    public boolean hasData() {
        // An empty array counts as no data, the same as null.
        return data != null && data.length > 0;
    }
}
