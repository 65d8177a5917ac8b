package melratec.app.game.ruracinggame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rugoogleplay.RuGooglePlay;
import melratec.rusdk.rusocial.SocialService;

import java.util.ArrayList;

/**
 * Base activity of the racing games. It creates the Google Play and social services and hands every
 * activity event to the listeners in m_activityListeners, in the order they were added.
 */
public class RacingGameActivity extends Activity
{
	/**
	 * Protected so that subclasses can add listeners after super.onCreate. Those come after the
	 * two added here.
	 */
	protected ArrayList<RuActivityListener> m_activityListeners = new ArrayList<RuActivityListener>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// RuGooglePlay goes first, so it sees activity results and back presses before the social
		// service does.
		m_activityListeners.add(new RuGooglePlay(this));

		SocialService social = SocialService.getInstance();
		social.create(getApplicationContext(), this);
		m_activityListeners.add(social);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (RuActivityListener l : m_activityListeners)
			l.onActivityStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		for (RuActivityListener l : m_activityListeners)
			l.onActivityStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (RuActivityListener l : m_activityListeners)
			l.onActivityResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		for (RuActivityListener l : m_activityListeners)
			l.onActivityPause();
	}

	@Override
	protected void onDestroy()
	{
		// Listeners are torn down before super.onDestroy, while the activity is still whole. The
		// other events reach them after super.
		for (RuActivityListener l : m_activityListeners)
			l.onActivityDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		for (RuActivityListener l : m_activityListeners)
			l.onActivitySaveInstanceState(outState);
	}

	/**
	 * The activity handles back only when no listener takes it.
	 */
	@Override
	public void onBackPressed()
	{
		for (RuActivityListener l : m_activityListeners)
		{
			if (l.onActivityBackPressed())
				return;
		}
		super.onBackPressed();
	}

	/**
	 * Listeners see the result in turn until one handles it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (RuActivityListener l : m_activityListeners)
		{
			if (l.onActivityResult(requestCode, resultCode, data))
				break;
		}
	}
}
