package engine;

import android.app.Activity;

import melratec.app.game.rushrally3.RushRally3Activity;
import melratec.app.game.rushrally3lite.RushRally3ActivityLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of a start, in place of a device: launches the full game (-Dgame=full, the
 * default) or the lite game (-Dgame=lite) under Robolectric with the engine stand-in, takes it
 * through its lifecycle, and prints the app's log and what the engine received.
 *
 *     mvn -q test -Dtest=Launcher -Dgame=lite
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void launch()
	{
		ShadowLog.stream = System.out;
		Class<? extends Activity> game = "lite".equals(System.getProperty("game")) ? RushRally3ActivityLite.class : RushRally3Activity.class;
		System.out.println("Launching " + game.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(game);
		controller.create();
		System.out.println(game.getSimpleName() + " created");
		controller.start().postCreate(null).resume().visible();
		System.out.println(game.getSimpleName() + " resumed");
		controller.pause().stop().destroy();
		System.out.println(game.getSimpleName() + " destroyed");
		for (Engine.Call c : Engine.calls())
			System.out.println("engine received " + c);
	}
}
