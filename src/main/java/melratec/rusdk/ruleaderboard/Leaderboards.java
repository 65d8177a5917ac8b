/*
 * Wraps one Parse table, named when the object is built, as a leaderboard. Each row holds one user
 * id column per id type, a display name and one column per score, and a score's attachment is kept
 * as a Parse file in a column whose name ends in "_a". Every public request builds a ParseQuery,
 * runs it in the background and reports its outcome only through the native callbacks at the end
 * of the class, so callers get no return value. Setting scores finds or creates the user's row,
 * fills the score columns, uploads any attachments and saves the row once the last upload has
 * answered. Parse must be set up through initializeParse before any query runs.
 */
package melratec.rusdk.ruleaderboard;

import android.content.Context;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class Leaderboards 
{
    /**
     * The logger name is "RuApp_" followed by the full class name, and every message in this class
     * is logged at info level.
     */
    private static final Logger LOGGER = Logger.getLogger("RuApp_"+Leaderboards.class.getName());
    
    /**
     * Static because Parse.initialize configures the SDK for the whole process. It has to run
     * once, before any instance issues a query, with the application id, client key and server URL
     * of the backend.
     */
    public static void initializeParse(Context context, String applicationId, String clientKey, String server)
    {
        Parse.Configuration.Builder configBuilder = new Parse.Configuration.Builder(context);
        configBuilder.clientKey(clientKey);
        configBuilder.server(server);
        configBuilder.applicationId(applicationId);

        Parse.Configuration config = configBuilder.build();
        Parse.initialize(config);
    }

    /**
     * The Parse class (table) that every query of this instance targets. It is also passed back to
     * the native success callbacks so the receiver can tell which leaderboard answered.
     */
    private String mName;
    /**
     * Package-private, so code outside this package cannot construct it directly.
     */
    Leaderboards(String name)
    {
        this.mName = name;
    }

    /**
     * Appended to the lower-cased id type to form the user id column, for example "Google" becomes
     * "googleId".
     */
    private static final String USER_ID_TYPE_COLUMN_POSTFIX = "Id";
    private static final String NAME_ID_COLUMN_NAME = "name";
    /**
     * Appended to a score column name to form its attachment column, for example "best" becomes
     * "best_a".
     */
    private static final String ATTACHMENT_POST_FIX = "_a";

    /**
     * A null userIdType throws NullPointerException here, since toLowerCase is called on it
     * directly.
     */
    private String getUserIdTableColumnName(String userIdType) 
    {
        // user Id Name is based on userIdType that is given
        String userIdColumnName = userIdType.toLowerCase() + USER_ID_TYPE_COLUMN_POSTFIX;
        return userIdColumnName;
    }

    /**
     * Returns at once. The outcome arrives later as onLeaderboardSetScoresSuccess, which carries
     * the ids of the scores written, or as onLeaderboardSetScoresFailure.
     */
    public void setLeaderboardScores(final String username, final String userIdType, final String userId, final LeaderboardScore[] leaderboardScores) 
    {
        // How this works:
        //  1. Log the input to this function
        // 	2. Find the user given by userIdType 
        // 	3. Call function to parse query get user scores success
        // 	4. Call function to save those scores in the database

        setLeaderboardScoresLogInfo(username, userId, leaderboardScores);

        // Captured as a final local so the anonymous callback can pass it on after this method has
        // returned.
        final String tableName = mName;
        String userIdColumnName = getUserIdTableColumnName(userIdType);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        query.whereEqualTo(userIdColumnName, userId);
        query.findInBackground(new FindCallback<ParseObject>() 
        {
            public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) 
            {
                // On success the rest of the work runs inside this callback, with the full list of
                // rows that matched the user id.
                if (e == null) 
                    parseQueryGetUserLeaderboardScoresSuccess(tableName, username, userIdType, userId, leaderboardScores, parseUserLeaderboardScores);
                else 
                {
                    LOGGER.info("setLeaderboardScores() - failed query for user " + userId + " " + e.getMessage());
                    onLeaderboardSetScoresFailure();
                }
            }
        });        
    }

    private void parseQueryGetUserLeaderboardScoresSuccess(String tableName, String username, final String userIdType, final String userId, final LeaderboardScore[] leaderboardScores, List<ParseObject> parseUserLeaderboardScores) 
    {
        // How this works: 
        //  1. Get the ParseObject representing the user
        //  2. If the user already exists, verify their name
        //      otherwise create a new row in the table
        //  3. Count the number of attachments
        //  4. Update the scores for each new LeaderboardScore
        //  5. Upload the attachments (on different thread)
        //  6. Each upload updates the rest of the score list
        //  7. When all attachments uploaded call save on the rest of the list

        LOGGER.info("setLeaderboardScores() - successful query for user " + userId);

        String userIdColumnName = getUserIdTableColumnName(userIdType);
        final ParseObject parseLeaderboardUserScore;
        // When several rows share the user id, only the first is updated and saved; the others are
        // left as they are.
        if (parseUserLeaderboardScores.size() > 0) 
        {
            parseLeaderboardUserScore = parseUserLeaderboardScores.get(0);
            if (parseUserLeaderboardScores.size() > 1)
                LOGGER.info("setLeaderboardScores() - duplicate entry found for user " + userId);

            String name = parseLeaderboardUserScore.getString(NAME_ID_COLUMN_NAME);
            // A missing name counts as empty so equals cannot throw. A row with no name therefore
            // gets username written, unless username is itself empty.
            name = (name == null) ? "" : name;
            if (!name.equals(username))
                // verify that the name is correct against name in data
                parseLeaderboardUserScore.put(NAME_ID_COLUMN_NAME, username);
        } 
        else 
        {
            // create new entry
            parseLeaderboardUserScore = new ParseObject(tableName);
            // The new row exists only in memory until saveLeaderboardUserScoreParseObject saves
            // it, which is also what creates it on the server.
            parseLeaderboardUserScore.put(userIdColumnName, userId);
            parseLeaderboardUserScore.put(NAME_ID_COLUMN_NAME, username);
        }

        // count how many scores have an attachment so we can save the attachments to Parse
        int numAttachments = 0;
        for (LeaderboardScore score : leaderboardScores) 
            if (score.hasAttachment())
                numAttachments++;

        // A final copy of the count, because saveInfo.numAttachments is decremented by upload
        // callbacks that may run before the check after the loop. That check must see the original
        // number.
        final int attachmentsToSave = numAttachments;

        // Holds the state that the upload callbacks share: the number of uploads not yet answered,
        // the score ids applied so far and the row being filled. It is an object because anonymous
        // callbacks can only capture effectively final locals, and a captured int could not be
        // decremented.
        class SaveInfo 
        {
            public SaveInfo(String userId, int numAttachments, ParseObject theParseLeaderboardUserScore) 
            {
                this.userId = userId;
                this.numAttachments = numAttachments;
                updatedScoreIds = new ArrayList<LeaderboardScoreId>();
                parseLeaderboardUserScore = theParseLeaderboardUserScore;
            }

            public List<LeaderboardScoreId> updatedScoreIds;
            public String userId;
            public ParseObject parseLeaderboardUserScore;
            public int numAttachments;
        }
        final SaveInfo saveInfo = new SaveInfo(userId, numAttachments, parseLeaderboardUserScore);
        for (final LeaderboardScore score : leaderboardScores) 
        {
            if (score.hasAttachment()) 
            {
                // attachments must only be saved if they exist, so check
                String attachmentId = score.scoreId.id + ATTACHMENT_POST_FIX;
                // The uploaded file is named after the score id and holds the attachment bytes. It
                // is linked to the row only after its upload succeeds.
                final ParseFile attachmentFile = new ParseFile(score.scoreId.id, score.attachment.data);
                attachmentFile.saveInBackground(new SaveCallback() 
                {
                    public void done(ParseException e) 
                    {
                    	// Success and failure both decrement the counter, so a failed upload still
                    	// lets the row be saved. In that case its score value is not written and
                    	// its id is not reported.
                    	if (e == null) 
                    	{
                    		saveInfo.numAttachments--;
                    		saveInfo.updatedScoreIds.add(score.scoreId);
                    		UpdateParseObject(score, saveInfo.parseLeaderboardUserScore, attachmentId, attachmentFile);
                    	}
                        else 
                            saveInfo.numAttachments--;

                        // The callback that brings the counter to zero starts the save. Example:
                        // three scores, two with attachments. The plain score is written during
                        // the loop, the counter starts at 2, the first upload lowers it to 1 and
                        // the second lowers it to 0 and saves.
                        if (saveInfo.numAttachments == 0) 
                            saveLeaderboardUserScoreParseObject(saveInfo.parseLeaderboardUserScore, userIdType, userId, saveInfo.updatedScoreIds);
                    }
                });
            } 
            else 
            {
                // update score value
                saveInfo.updatedScoreIds.add(score.scoreId);
                // Scores without an attachment are written to the row straight away, during the
                // loop, before any upload answers.
                UpdateParseObject(score, saveInfo.parseLeaderboardUserScore, null, null);
            }
        }

        // With no attachments no upload callback will ever fire, so the save must start here. With
        // attachments this is skipped and the last upload callback saves instead.
        if (attachmentsToSave == 0) 
            // all done, no attachments so update and save to back end
            saveLeaderboardUserScoreParseObject(saveInfo.parseLeaderboardUserScore, userIdType, userId, saveInfo.updatedScoreIds);
    }

    /**
     * Writes the value under the column named by the score id, and the score type picks which
     * value field is used. Any type that is neither the float nor the integer constant is stored
     * as a string. The attachment column is set only when both the column name and the file are
     * given, which the non-attachment path avoids by passing nulls.
     */
    private void UpdateParseObject(LeaderboardScore score, ParseObject parseObject, String attachmentId, ParseFile attachmentFile)
    {
    	// update score value (type 0 is double, type 1 is int, otherwise string)
        if (score.scoreId.type == LeaderboardScoreId.FLOAT_TYPE) 
            parseObject.put(score.scoreId.id, score.doubleValue);
        else if (score.scoreId.type == LeaderboardScoreId.INTEGER_TYPE) 
            parseObject.put(score.scoreId.id, score.integerValue);    	
        else 
            parseObject.put(score.scoreId.id, score.stringValue);

        // if attachment the save attachment
        if (attachmentId != null && attachmentFile != null) 
        	parseObject.put(attachmentId, attachmentFile);
    }
    
    private void saveLeaderboardUserScoreParseObject(ParseObject parseLeaderboardUserScore, final String userIdType, final String userId, final List<LeaderboardScoreId> updatedScoreIds) 
    {
        // separate save, in case we are saving updates after attachment saving, because that happens on a separate thread
        final String tableName = mName;
        // saveInBackground creates the row if it was built new, or updates the fetched row, in a
        // single request.
        parseLeaderboardUserScore.saveInBackground(new SaveCallback() 
        {
            public void done(ParseException e) 
            {
                if (e == null) 
                {
                    // The ids are in the order their scores were written: first the scores without
                    // attachments in input order, then attachment scores in the order their
                    // uploads finished.
                    LeaderboardScoreId[] updatedScoreIdsArray = updatedScoreIds.toArray(new LeaderboardScoreId[updatedScoreIds.size()]);
                    LOGGER.info("setLeaderboardScores() - successfully saved score for user " + userId);
                    onLeaderboardSetScoresSuccess(tableName, userIdType, userId, updatedScoreIdsArray);
                }
                else
                {
                    LOGGER.info("setLeaderboardScores() - failed to save score for user " + userId + " " + e.getMessage());
                    onLeaderboardSetScoresFailure();
                }
            }
        });        
    }

    /**
     * Only logs. It touches no Parse state, so it can run before the query starts.
     */
    private void setLeaderboardScoresLogInfo(String username, String userId, LeaderboardScore[] scores) 
    {
        // log how many scores we will try to update
        LOGGER.info("setLeaderboardScores() - user " + username + " " + userId + " wants to update " + scores.length + " leaderboard columns");

        // log column data
        LOGGER.info("Leaderboard Score Data");
        for (LeaderboardScore score : scores) 
        {
            LOGGER.info("ScoreId : " + score.scoreId.id);
            LOGGER.info("ScoreId type : " + score.scoreId.type);
            LOGGER.info("Score : " + score.getValueAsString());

            // The size is 0 when either the attachment or its data is null, so logging never
            // dereferences a null.
            int attachmentSize = (score.attachment == null || score.attachment.data == null) ? 0 : score.attachment.data.length;
            LOGGER.info("Attachment : " + attachmentSize);
        }
    }

    /**
     * The rank is one more than the number of rows whose score column exists and holds a value
     * strictly below scoreValue, so lower values rank higher. Example: stored values 5, 8 and 12
     * with scoreValue 9 give a count of 2 and a rank of 3. Equal values are not counted, so tied
     * scores share a rank. userIdType and userId only travel back to the callback and do not
     * affect the query.
     */
    public void getScoreRanking(final String userIdType, final String userId, final String scoreId, float scoreValue) 
    {
        final String tableName = mName;
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        query.whereExists(scoreId);
        query.whereLessThan(scoreId, scoreValue);
        query.countInBackground(new CountCallback()
        {
            @Override
            public void done(int count, ParseException e) 
            {
                if (e == null)             
                    onLeaderboardGetScoreRankingSuccess(tableName, userIdType, userId, scoreId, count + 1); // to get final rank add 1 to count
                else
                    onLeaderboardGetScoreRankingFailure();
            }
        });
    }
    
    /**
     * Caps the page size asked of Parse at 1000 rows.
     */
    private static final int MAX_PARSE_QUERY_LIMIT = 1000;    
    /**
     * Returns one page of rows for the given id types, sorted by the first score column. The other
     * score columns are read from each row but do not affect sorting or filtering.
     */
    public void getScoresForLeaderboard(final String userIdTypes[], final LeaderboardScoreId[] scoreIds, int numScoresToGet, int numScoresToSkip, boolean bSortLowFirst) 
    {
        final String tableName = mName;
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        
        // build a list of queries that covers all relevant userIdTypes
        for (String userIdType : userIdTypes) 
        {
            // One subquery per id type, each requiring that type's user id column, so that
            // combining them with or keeps rows belonging to any of the listed types.
            ParseQuery<ParseObject> userIdQuery = ParseQuery.getQuery(tableName);
            userIdQuery.whereExists(getUserIdTableColumnName(userIdType));
            queries.add(userIdQuery);
        }
        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        
        // use the first score id as the one that we query by
        final LeaderboardScoreId primaryScoreId = scoreIds[0];
        // Rows without a value in the sort column are excluded, so the page only contains users
        // who have this score.
        query.whereExists(primaryScoreId.id);
        // Clamps the page size into 0 to 1000. For example, 5000 becomes 1000 and -3 becomes 0.
        int limit = Math.max(0, Math.min(numScoresToGet, MAX_PARSE_QUERY_LIMIT));
        query.setLimit(limit);
        // Offset for paging. A skip of 20 with a limit of 10 returns places 21 to 30 in the chosen
        // order.
        query.setSkip(numScoresToSkip);
        if (bSortLowFirst)
            query.orderByAscending(primaryScoreId.id);
        else
            query.orderByDescending(primaryScoreId.id);

        query.findInBackground(new FindCallback<ParseObject>() 
        {
            public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) 
            {
                if (e == null) 
                {
                    LOGGER.info("onLeaderboardGetScoresForLeaderboard() query success - " + parseUserLeaderboardScores.size() + " users retrieved");
                    LeaderboardUserData userLeaderboardData[] = new LeaderboardUserData[parseUserLeaderboardScores.size()]; 
                    for (int index = 0; index < parseUserLeaderboardScores.size(); ++index)
                    {
                        ParseObject leaderboardRow = parseUserLeaderboardScores.get(index);
                        // Each row may belong to a different id type, so the type is worked out
                        // per row before the user id column can be read.
                        String userIdType = getParseObjectUserIdType(userIdTypes, leaderboardRow);
                        userLeaderboardData[index] = convertParseObjectToLeaderboardUserDataWithoutAttachment(leaderboardRow, userIdType, scoreIds);
                    }
                    onLeaderboardGetScoresForLeaderboardSuccess(tableName, userLeaderboardData);
                }
                else
                {
                    LOGGER.info("onLeaderboardGetScoresForLeaderboard() query failure - " + e.getMessage());
                    onLeaderboardGetScoresForLeaderboardFailure();
                }
            }
        }); 
    }
    
    /**
     * Checks the id types in array order and returns the first whose column the row has, so a row
     * with several id columns is reported under the earliest listed type. If none matches it
     * returns the literal "none", which the conversion then turns into the column name "noneId".
     */
    private String getParseObjectUserIdType(String[] userIdTypes, ParseObject leaderboardRow)
    {
        for (String userIdTypeName : userIdTypes)
            if (leaderboardRow.has(getUserIdTableColumnName(userIdTypeName)))
                return userIdTypeName;
        return "none"; // something is wrong here
    }

    /**
     * Rows are matched by any of the listed ids in one query. Ids with no row are simply absent,
     * so the result can be shorter than userIds and follows the order Parse returns rather than
     * the order of userIds.
     */
    public void getLeaderboardScores(final String userIdType, String[] userIds, final LeaderboardScoreId[] scoreIds) 
    {
        final String tableName = mName;
        String userIdColumnName = getUserIdTableColumnName(userIdType);
        getLeaderboardScoresLogInfo(userIdType, userIds, scoreIds, tableName);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        query.whereContainedIn(userIdColumnName, Arrays.asList(userIds));

        query.findInBackground(new FindCallback<ParseObject>() 
        {
            public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) 
            {
                if (e == null) 
                {
                    LOGGER.info("getLeaderboardScores() query success - " + parseUserLeaderboardScores.size() + " users retrieved");
                    LeaderboardUserData userLeaderboardData[] = new LeaderboardUserData[parseUserLeaderboardScores.size()]; 
                    for (int index = 0; index < parseUserLeaderboardScores.size(); ++index)
                        userLeaderboardData[index] = convertParseObjectToLeaderboardUserDataWithoutAttachment(parseUserLeaderboardScores.get(index), userIdType, scoreIds);

                    onLeaderboardGetScoresSuccess(tableName, userIdType, userLeaderboardData);
                }
                else
                {
                    LOGGER.info("getLeaderboardScores() query failure - " + e.getMessage());
                    onLeaderboardGetScoresFailure();
                }
            }
        });        
    }

    /**
     * Used by both read paths. It never loads attachments, and the user id is read as a string
     * from the column that belongs to the given type.
     */
    private LeaderboardUserData convertParseObjectToLeaderboardUserDataWithoutAttachment(ParseObject parseUserLeaderboardScore, String userIdType, LeaderboardScoreId[] scoreIds) 
    {
        // turn data into struct format
        String name = parseUserLeaderboardScore.getString(NAME_ID_COLUMN_NAME);
        name = (name == null) ? "" : name;
        String userIdColumnName = getUserIdTableColumnName(userIdType);
        String userId = parseUserLeaderboardScore.getString(userIdColumnName);
        
        // Milliseconds since the epoch of the row's last update, or 0 when Parse reports no update
        // time.
        long updateAt = 0;
        Date date = parseUserLeaderboardScore.getUpdatedAt();
        if (date != null)
            updateAt = date.getTime();
        LeaderboardUserData userData = new LeaderboardUserData(name, userIdType, userId, updateAt);
        userData.leaderboardScores = FillInLeaderboardScores(parseUserLeaderboardScore, scoreIds);
        return userData;
    }

    /**
     * The result has the same length and index order as scoreIds. A column the row lacks leaves
     * null at that index. Example: for scoreIds [best, time] and a row that has only best, the
     * result is [score, null]. Every score is built with a null attachment.
     */
    private LeaderboardScore[] FillInLeaderboardScores(ParseObject parseUserLeaderboardScore, LeaderboardScoreId[] scoreIds)
    {
        LeaderboardScore[] leaderboardScores = new LeaderboardScore[scoreIds.length];            
        for (int i = 0; i < scoreIds.length; ++i) 
        {
            LeaderboardScoreId leaderboardScoreId = scoreIds[i];
            boolean userHasScore = parseUserLeaderboardScore.has(leaderboardScoreId.id);
            if (userHasScore) 
            {
                if (leaderboardScoreId.type == LeaderboardScoreId.FLOAT_TYPE) 
                {
                    // The column is read with the getter that matches the declared type, so a
                    // float column comes back as a double and an integer column as an int.
                    double value = parseUserLeaderboardScore.getDouble(leaderboardScoreId.id);
                    leaderboardScores[i] = new LeaderboardScore(leaderboardScoreId, value, null);
                } 
                else if (leaderboardScoreId.type == LeaderboardScoreId.INTEGER_TYPE) 
                {
                    int value = parseUserLeaderboardScore.getInt(leaderboardScoreId.id);
                    leaderboardScores[i] = new LeaderboardScore(leaderboardScoreId, value, null);
                }
                else 
                {
                    String value = parseUserLeaderboardScore.getString(leaderboardScoreId.id);
                    leaderboardScores[i] = new LeaderboardScore(leaderboardScoreId, value, null);
                }
            } 
        }        
        return leaderboardScores;    	
    }
    
    private void getLeaderboardScoresLogInfo(String userIdType, String[] userIds, LeaderboardScoreId[] scoreIds, String tableName) 
    {
        LOGGER.info("getLeaderboardScores() - getting leaderboard scores for " + userIds.length + " users of type " + userIdType + ", " + scoreIds.length + " columns");
        LOGGER.info("Table name " + tableName);
        LOGGER.info("UserIds : ");
        for(int i =0; i < userIds.length; i++)
            LOGGER.info(userIds[i]);
        
        LOGGER.info("scoreIds : ");
        // Builds one line of ids, each followed by ", ", for example "best, time, ".
        String ScoreIdsString = "";
        for(int j=0; j < scoreIds.length; j++)
            ScoreIdsString += scoreIds[j].id + ", ";
        
        LOGGER.info(ScoreIdsString);	
    }
    
    /**
     * Downloads the file stored for one score of one user. Every failure ends in
     * onLeaderboardGetAttachmentFailure: a query error, no matching row, a missing column, a null
     * file or a failed download.
     */
    public void getLeaderboardAttachment(final String userIdType, final String userId, final String scoreId) 
    {
        final String tableName = mName;
        String userIdColumnName = getUserIdTableColumnName(userIdType);
        getLeaderboardAttachmentLogInfo(userIdType, userId, scoreId);

        // The attachment column uses the same suffix rule as when scores are set, for example
        // "best_a".
        final String leaderboardAttachmentName = scoreId + ATTACHMENT_POST_FIX;

        // Query by user to get attachment 
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        // Matches the user id column by equality. Only the first matching row is read.
        query.whereEqualTo(userIdColumnName, userId);
        query.findInBackground(new FindCallback<ParseObject>() 
        {
            public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) 
            {
                if (e == null) 
                {
                    LOGGER.info("getLeaderboardAttachment() query success - " + parseUserLeaderboardScores.size() + " users retrieved");

                    // find attachment
                    if (parseUserLeaderboardScores.size() > 0) 
                    {
                        ParseObject leaderboardScore = parseUserLeaderboardScores.get(0);

                        // get file that contains the attachment 
                        LOGGER.info("Attachment NAME > " + leaderboardAttachmentName);
                        // The column may be absent when the score was set without an attachment,
                        // or when its upload failed.
                        if (leaderboardScore.has(leaderboardAttachmentName)) 
                        {
                            // The cast assumes the column holds a file, which is how
                            // setLeaderboardScores stores it.
                            ParseFile attachmentFile = (ParseFile) leaderboardScore.get(leaderboardAttachmentName);
                            if (attachmentFile != null)
                            {
                                LOGGER.info("Attachment FILE > " + attachmentFile.getName());                            	
                                LOGGER.info("Attachment URL > " + attachmentFile.getUrl());
    
                                // get the data of the file
                                attachmentFile.getDataInBackground(new GetDataCallback() 
                                {
                                    // This second background step fetches the file bytes, because
                                    // the query returns only a reference to the file.
                                    public void done(byte[] data, ParseException e) {
                                        if (e == null) 
                                        {
                                            LeaderboardAttachment attachment = new LeaderboardAttachment();
                                            // A zero-length download leaves attachment.data
                                            // unassigned, so it keeps whatever value
                                            // LeaderboardAttachment starts with.
                                            if (data.length > 0)
                                                attachment.data = data;
    
                                            onLeaderboardGetAttachmentSuccess(tableName, userIdType, userId, scoreId, attachment);
                                        }
                                        else {
                                            LOGGER.info("getLeaderboardAttachment() file getData failure " + e.getMessage());
                                            onLeaderboardGetAttachmentFailure();
                                        }
                                    }
                                });
                            }
                            else
                            {
                                LOGGER.info("getLeaderboardAttachment() file failure - file does not exist");
                                onLeaderboardGetAttachmentFailure();
                            }
                        }
                        else
                        {
                            LOGGER.info("getLeaderboardAttachment() file failure - file does not exist");
                            onLeaderboardGetAttachmentFailure();
                        }
                    }
                    else
                    {
                        LOGGER.info("getLeaderboardAttachment() query failure - query returned no data");
                        onLeaderboardGetAttachmentFailure();
                    }
                }
                else 
                {
                    LOGGER.info("getLeaderboardAttachment() query failure " + e.getMessage());
                    onLeaderboardGetAttachmentFailure();
                }
            }
        });
    }

    private void getLeaderboardAttachmentLogInfo(String userIdType, String userId, String scoreId) 
    {
        LOGGER.info("getLeaderboardAttachment() - getting " + scoreId + " attachment for " + userId + "of type " + userIdType);
    }

    /**
     * The value is matched as a case-insensitive regular expression, so it matches anywhere in the
     * column. For example "ann" finds "Joanna", and characters such as '.' or '*' act as pattern
     * symbols rather than literals.
     */
    public void getSearchLeaderboard(String searchValue, final LeaderboardScoreId searchColumn, final LeaderboardScoreId[] columnsToReturn) 
    {
        // the search column value is returned as the name; user id type, user id and update time are left empty
        final String tableName = mName;
        final String columnName = searchColumn.id;
        final String searchForValue = searchValue;
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        // Rows lacking the search column are excluded before the pattern is applied.
        query.whereExists(columnName);
        query.whereMatches(columnName, searchForValue, "i"); // i is ignore case.
        
        query.findInBackground(new FindCallback<ParseObject>() 
        {
            public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) 
            {
                if (e == null) 
                {
                    LeaderboardUserData userLeaderboardData[] = new LeaderboardUserData[parseUserLeaderboardScores.size()]; 
                    for (int index = 0; index < parseUserLeaderboardScores.size(); ++index)
                    {
                        String name = parseUserLeaderboardScores.get(index).getString(columnName);
                        name = (name == null) ? "" : name;
                        userLeaderboardData[index] = new LeaderboardUserData(name, "", "", 0); 
                        userLeaderboardData[index].leaderboardScores = FillInLeaderboardScores(parseUserLeaderboardScores.get(index), 
                                                                                               columnsToReturn);
                    }
                    LOGGER.info("getSearchLeaderboard() query success - " + parseUserLeaderboardScores.size() + " users retrieved");
                    onLeaderboardGetSearchSuccess(tableName, userLeaderboardData);
                }
                else
                {
                    LOGGER.info("getSearchLeaderboard() query failure - " + e.getMessage());
                    onLeaderboardGetSearchFailure();
                }
            }
        });       
    }

    /**
     * When bIsColumnUserId is true, searchColumn.id is treated as a user id type and mapped to its
     * column, for example "Google" becomes "googleId". Otherwise the id is used as the column name
     * itself. Rows are matched by exact equality, and every matching row is deleted.
     */
    public void setDeleteRows(String searchValueIn, final LeaderboardScoreId searchColumn, boolean bIsColumnUserId) 
    {
        final String tableName = mName;
        // user Id Name is based on userIdType that is given
        String searchColumnName = (bIsColumnUserId) ? getUserIdTableColumnName(searchColumn.id) : searchColumn.id;
        final String searchForValue = searchValueIn;
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        query.whereEqualTo(searchColumnName, searchForValue);

        query.findInBackground(new FindCallback<ParseObject>() 
        {
            public void done(List<ParseObject> parseUserLeaderboardScores, ParseException e) 
            {
                if (e == null) 
                {
                    // The number logged is the count of rows found, which is logged before the
                    // deletion itself has run.
                    LOGGER.info("setDeleteRows() query success - " + parseUserLeaderboardScores.size() + " removed");
                    // Deletion runs in the background; its result is the one reported.
                    ParseObject.deleteAllInBackground(parseUserLeaderboardScores, new DeleteCallback()
                    {
                        public void done(ParseException deleteError)
                        {
                            // Reports true only when the delete call returned no error.
                            onLeaderboardSetDeleteRowsResult(deleteError == null);
                        }
                    });
                }
                else
                {
                    LOGGER.info("setDeleteRows() query failure - " + e.getMessage());
                    onLeaderboardGetSearchFailure();
                    // The result callback fires exactly once on each path; on failure the search
                    // failure callback fires as well.
                    onLeaderboardSetDeleteRowsResult(false);
                }
            }
        });
    }
    
    /**
     * These methods have no Java body. They are bound through JNI to a native library, and the
     * public requests above report their outcomes through them from inside the Parse callbacks.
     */
    native void onLeaderboardSetScoresSuccess(String tableName, String userIdType, String userId, LeaderboardScoreId[] updatedScoreIds);  
    native void onLeaderboardSetScoresFailure();
    native void onLeaderboardGetScoreRankingSuccess(String tableName, String userIdType, String userId, String scoreId, int count);
    native void onLeaderboardGetScoreRankingFailure();
    native void onLeaderboardGetScoresForLeaderboardSuccess(String tableName, LeaderboardUserData[] userLeaderboardData);
    native void onLeaderboardGetScoresForLeaderboardFailure();    
    native void onLeaderboardGetScoresSuccess(String tableName, String userIdType, LeaderboardUserData[] userLeaderboardData);
    native void onLeaderboardGetScoresFailure();
    native void onLeaderboardGetAttachmentSuccess(String tableName, String userIdType, String userId, String scoreId, LeaderboardAttachment attachment);
    native void onLeaderboardGetAttachmentFailure();
    native void onLeaderboardSetDeleteRowsResult(boolean bSuccess);
    native void onLeaderboardGetSearchSuccess(String tableName, LeaderboardUserData[] userLeaderboardData);    
    native void onLeaderboardGetSearchFailure();    
}
