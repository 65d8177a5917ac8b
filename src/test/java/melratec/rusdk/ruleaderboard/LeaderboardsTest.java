/*
 * Tests Leaderboards against a live Parse server whose URL, app id and client key come from
 * environment variables, with defaults. Each test initializes Parse, uses a table named after the
 * current nanosecond time so rows of different runs stay apart, and clears Engine. tearDown takes
 * Parse down through reflection so the next initializeParse takes effect. set and attachment send
 * a request and block on the matching Engine callback, and rows takes the user data from a
 * callback. The tests write rows keyed by id type and id, then read them back by id, rank, page,
 * search and attachment, and delete them.
 */
package melratec.rusdk.ruleaderboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseObject;

import engine.Engine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the Parse server that run-tests starts (server/). */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest
{
	private static final String SERVER = env("PARSE_SERVER_URL", "http://127.0.0.1:1337/parse/");
	private static final String APP_ID = env("PARSE_APP_ID", "rushrally3");
	private static final String CLIENT_KEY = env("PARSE_CLIENT_KEY", "rushrally3-client");

	/**
	 * Each id pairs a column name with its value type and is used both to write and to choose
	 * which columns to read back.
	 */
	private static final LeaderboardScoreId TIME = new LeaderboardScoreId("time", LeaderboardScoreId.FLOAT_TYPE);
	private static final LeaderboardScoreId LAPS = new LeaderboardScoreId("laps", LeaderboardScoreId.INTEGER_TYPE);
	private static final LeaderboardScoreId CAR = new LeaderboardScoreId("car", LeaderboardScoreId.STRING_TYPE);

	private final Context m_context = RuntimeEnvironment.getApplication();
	private final String m_table = "Board" + System.nanoTime();
	private Leaderboards m_board;

	private static String env(String name, String value)
	{
		// An unset variable falls back to the default; a set but empty one is used as it is.
		return System.getenv(name) != null ? System.getenv(name) : value;
	}

	@Before
	public void setUp()
	{
		Leaderboards.initializeParse(m_context, APP_ID, CLIENT_KEY, SERVER);
		m_board = new Leaderboards(m_table);
		Engine.reset();
	}

	@After
	public void tearDown() throws Exception
	{
		// Parse keeps its setup for the life of the process; each test starts it afresh. Its offline
		// queue never started here, so it is dropped rather than stopped.
		Field queue = Parse.class.getDeclaredField("eventuallyQueue");
		queue.setAccessible(true);
		queue.set(null, null);
		// Parse.destroy is not public, so it is reached by reflection and invoked with no target,
		// as a static method.
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	private Engine.Call set(String name, String type, String id, LeaderboardScore... scores) throws Exception
	{
		// Clears recorded calls, sends the scores and waits for whichever outcome callback comes,
		// returning that call so its name tells success or failure.
		Engine.reset();
		m_board.setLeaderboardScores(name, type, id, scores);
		return Engine.await("onLeaderboardSetScoresSuccess", "onLeaderboardSetScoresFailure");
	}

	private LeaderboardUserData[] rows(Engine.Call call)
	{
		// The rows array is taken from the call's last argument, whatever the number of arguments.
		return (LeaderboardUserData[]) call.args[call.args.length - 1];
	}

	@Test
	public void setsScoresOnNewAndExistingRows() throws Exception
	{
		Engine.Call done = set("Ann", "Google", "g1", new LeaderboardScore(TIME, 61.5, null),
				new LeaderboardScore("laps", 3, null), new LeaderboardScore("car", "rally", null), ghost(new byte[] { 4, 2, 0 }));
		assertEquals("onLeaderboardSetScoresSuccess", done.name);
		// A score can name its column through a LeaderboardScoreId or by plain name; four scores
		// give four ids in the fourth callback argument.
		assertEquals(4, ((LeaderboardScoreId[]) done.arg(3)).length);

		set("Annie", "Google", "g1", new LeaderboardScore("time", 59.0, null));
		Engine.reset();
		// The absent id adds no row, and the first three columns come back in the order asked.
		m_board.getLeaderboardScores("Google", new String[] { "g1", "nobody" }, new LeaderboardScoreId[] { TIME, LAPS, CAR, TIME });
		LeaderboardUserData[] users = rows(Engine.await("onLeaderboardGetScoresSuccess"));
		assertEquals(1, users.length);
		assertEquals("Annie", users[0].username);
		assertEquals("g1", users[0].userId);
		assertEquals(59.0, users[0].leaderboardScores[0].doubleValue, 0);
		assertEquals(3, users[0].leaderboardScores[1].integerValue);
		assertEquals("rally", users[0].leaderboardScores[2].stringValue);

		// The attachment from the first save survives the later update that carried none.
		assertArrayEquals(new byte[] { 4, 2, 0 }, attachment("Google", "g1"));

		// Ids that share a prefix each keep their own attachment.
		assertEquals("onLeaderboardSetScoresSuccess", set("Kay", "Steam", "k-55", ghost(new byte[] { 5, 5 })).name);
		assertEquals("onLeaderboardSetScoresSuccess", set("Kit", "Steam", "k-5", ghost(new byte[] { 5 })).name);
		assertArrayEquals(new byte[] { 5 }, attachment("Steam", "k-5"));
		assertArrayEquals(new byte[] { 5, 5 }, attachment("Steam", "k-55"));
	}

	private static LeaderboardScore ghost(byte[] data)
	{
		// A score in column ghost, value 60, whose attachment holds the given bytes.
		LeaderboardScore ghost = new LeaderboardScore("ghost", 60.0, new LeaderboardAttachment());
		ghost.attachment.data = data;
		return ghost;
	}

	private byte[] attachment(String type, String id) throws Exception
	{
		Engine.reset();
		m_board.getLeaderboardAttachment(type, id, "ghost");
		// The attachment object is the fifth argument of the success callback.
		return ((LeaderboardAttachment) Engine.await("onLeaderboardGetAttachmentSuccess").arg(4)).data;
	}

	@Test
	public void ranksSortsAndPages() throws Exception
	{
		set("Gus", "Google", "g1", new LeaderboardScore(TIME, 50.0, null));
		set("Fay", "Facebook", "f1", new LeaderboardScore(TIME, 40.0, null));
		set("Gil", "Google", "g2", new LeaderboardScore(TIME, 70.0, null));
		set("Amy", "Amazon", "a1", new LeaderboardScore(TIME, 10.0, null));

		m_board.getScoreRanking("Google", "g1", "time", 50f);
		// 50 ranks third among all four times in ascending order (10, 40, 50, 70), so ranking
		// spans every id type, not just the one asked for.
		assertEquals(3, Engine.await("onLeaderboardGetScoreRankingSuccess").arg(4));

		String[] types = { "Google", "Facebook" };
		// Two rows from offset 1, ascending, over Google and Facebook rows only: those sort 40,
		// 50, 70, so the page is g1 (50) then g2 (70).
		m_board.getScoresForLeaderboard(types, new LeaderboardScoreId[] { TIME }, 2, 1, true);
		LeaderboardUserData[] page = rows(Engine.await("onLeaderboardGetScoresForLeaderboardSuccess"));
		assertEquals(2, page.length);
		assertEquals("g1", page[0].userId);
		assertEquals("Google", page[1].userIdType);
		assertEquals(70.0, page[1].leaderboardScores[0].doubleValue, 0);

		Engine.reset();
		// One row from offset 0, descending, is the highest time, 70, whose row is named "Gil".
		m_board.getScoresForLeaderboard(types, new LeaderboardScoreId[] { TIME }, 1, 0, false);
		page = rows(Engine.await("onLeaderboardGetScoresForLeaderboardSuccess"));
		assertEquals(1, page.length);
		assertEquals("Gil", page[0].username);
	}

	@Test
	public void searchesAndDeletes() throws Exception
	{
		LeaderboardScoreId name = new LeaderboardScoreId("name", LeaderboardScoreId.STRING_TYPE);
		set("Ann", "Google", "g1", new LeaderboardScore(TIME, 50.0, null));
		set("JOANNA", "Google", "g2", new LeaderboardScore(TIME, 40.0, null));
		set("Bob", "Google", "g3", new LeaderboardScore(TIME, 30.0, null));

		// The search matches "ann" inside names and ignores case, so two of the three rows match.
		// Found rows carry an empty userId, and LAPS, never written, comes back null.
		m_board.getSearchLeaderboard("ann", name, new LeaderboardScoreId[] { TIME, LAPS });
		LeaderboardUserData[] found = rows(Engine.await("onLeaderboardGetSearchSuccess"));
		assertEquals(2, found.length);
		assertEquals("", found[0].userId);
		assertNull(found[0].leaderboardScores[1]);

		Engine.reset();
		m_board.setDeleteRows("g1", new LeaderboardScoreId("Google", LeaderboardScoreId.STRING_TYPE), true);
		assertEquals(true, Engine.await("onLeaderboardSetDeleteRowsResult").arg(0));
		m_board.getLeaderboardScores("Google", new String[] { "g1", "g2" }, new LeaderboardScoreId[] { TIME });
		// Deleting g1 under the Google id type succeeds, leaving only g2 of the two ids asked for.
		assertEquals(1, rows(Engine.await("onLeaderboardGetScoresSuccess")).length);
	}

	@Test
	public void failuresReachTheEngine() throws Exception
	{
		m_board.getLeaderboardAttachment("Google", "nobody", "ghost");
		// An attachment asked for an id with no row ends in the failure callback.
		Engine.await("onLeaderboardGetAttachmentFailure");

		// A row that another client saved read-only stays, and the delete reports it.
		ParseObject locked = new ParseObject(m_table);
		locked.put("googleId", "g4");
		ParseACL readOnly = new ParseACL();
		readOnly.setPublicReadAccess(true);
		// With only public read access set, this client cannot change or remove the row.
		locked.setACL(readOnly);
		locked.save();
		m_board.setDeleteRows("g4", new LeaderboardScoreId("Google", LeaderboardScoreId.STRING_TYPE), true);
		assertEquals(false, Engine.await("onLeaderboardSetDeleteRowsResult").arg(0));

		tearDown();
		Leaderboards.initializeParse(m_context, "wrong-app", CLIENT_KEY, SERVER);
		// After tearDown, initializing with a wrong app id makes a write fail, and the ranking
		// request below fails too.
		assertEquals("onLeaderboardSetScoresFailure", set("Ann", "Google", "g1", new LeaderboardScore(TIME, 1.0, null)).name);
		m_board.getScoreRanking("Google", "g1", "time", 1f);
		Engine.await("onLeaderboardGetScoreRankingFailure");
	}
}
