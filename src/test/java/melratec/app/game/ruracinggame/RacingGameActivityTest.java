/*
 * Drives the racing game activities through their lifecycle under Robolectric. The full game test
 * lays out portable and private saves and starts RushRally3Activity. It then checks the restored
 * files and the order of the listeners. It also checks that activity results reach RuGooglePlay
 * and then SocialService, and that pause, back and destroy are forwarded. The lite test checks the
 * same listener list for RushRally3ActivityLite.
 */
package melratec.app.game.ruracinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import engine.Engine;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import melratec.app.game.rushrally3.RushRally3Activity;
import melratec.app.game.rushrally3lite.RushRally3ActivityLite;
import melratec.rusdk.rugoogleplay.RuGooglePlay;
import melratec.rusdk.rusocial.SocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RacingGameActivityTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		Engine.reset();
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	private static List<String> listeners(RacingGameActivity activity)
	{
		return activity.m_activityListeners.stream().map(l -> l.getClass().getSimpleName()).toList();
	}

	@Test
	public void fullGameStartsRestoresAndForwardsEvents() throws Exception
	{
		File portable = new File(m_app.getExternalFilesDir(null), "saves/cars");
		portable.mkdirs();
		Files.write(new File(portable, "garage.sav").toPath(), "portable garage".getBytes());
		Files.write(new File(portable.getParentFile(), "profile.sav").toPath(), "portable profile".getBytes());
		// profile.sav is in both folders and the private copy must survive. cars/garage.sav is
		// only in the portable folder and must be copied along with its subfolder.
		Files.write(new File(m_app.getFilesDir(), "profile.sav").toPath(), "private profile".getBytes());

		// setup runs create, start and resume, so the restore has already happened and Chartboost
		// reports resumed by the next assertions.
		ActivityController<RushRally3Activity> controller = Robolectric.buildActivity(RushRally3Activity.class).setup();
		RushRally3Activity activity = controller.get();
		assertEquals("portable garage", read(new File(m_app.getFilesDir(), "cars/garage.sav")));
		assertEquals("private profile", read(new File(m_app.getFilesDir(), "profile.sav")));
		assertEquals(List.of("RuGooglePlay", "SocialService", "RuChartBoost"), listeners(activity));
		assertEquals("YOUR_CHARTBOOST_APP_ID YOUR_CHARTBOOST_APP_SIGNATURE resumed", Chartboost.describe());

		// The account picker's answer reaches RuGooglePlay's sign-in.
		RuGooglePlay.Get().SignIn(2);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// receiveResult goes through onActivityResult, where RuGooglePlay, first in the list,
		// takes the picker's answer.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, GoogleSignIn.pickerAnswer("p1", "Ann", "ann@mail", null));
		assertEquals(0, Engine.await("onSignInResult").arg(0));

		// A result RuGooglePlay leaves goes on to SocialService.
		FacebookSdk.addUser("f1", "Ann", "");
		SocialService.getInstance().login();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		// RuGooglePlay does not claim this result, so the loop goes on to SocialService, whose
		// login then succeeds.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent(login.intent).putExtra(LoginManager.EXTRA_USER_ID, "f1"));
		Engine.await("onLoginSuccess");

		controller.pause();
		assertTrue(Chartboost.describe().endsWith("paused"));
		assertFalse(activity.isFinishing());
		// No listener takes this back press, so the activity's own handling finishes it.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// onDestroy forwards to the listeners before super.onDestroy, so Chartboost reports
		// destroyed.
		controller.stop().destroy();
		assertTrue(Chartboost.describe().endsWith("destroyed"));
	}

	@Test
	public void liteGameStartsTheSameWay()
	{
		RushRally3ActivityLite activity = Robolectric.buildActivity(RushRally3ActivityLite.class).setup().get();
		assertEquals(List.of("RuGooglePlay", "SocialService", "RuChartBoost"), listeners(activity));
		assertTrue(Chartboost.describe().endsWith("resumed"));
		// This test writes no saves, so nothing is restored into the private files.
		assertFalse(new File(m_app.getFilesDir(), "profile.sav").exists());
	}
}
