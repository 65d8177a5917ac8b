package melratec.rusdk.ruchartboost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import melratec.rusdk.rucore.RuActivityListener;

import com.chartboost.sdk.Chartboost;

/**
 * Starts the Chartboost ad SDK for the activity and forwards the activity's events to it.
 */
public class RuChartBoost implements RuActivityListener
{
	private Activity m_activity;

	public RuChartBoost(Activity activity, String appId, String appSignature)
	{
		m_activity = activity;
		// The SDK is started with the app's ids before onCreate is forwarded to it.
		Chartboost.startWithAppId(activity, appId, appSignature);
		Chartboost.onCreate(activity);
	}

	public void onActivityStart()
	{
		Chartboost.onStart(m_activity);
	}

	public void onActivityStop()
	{
		Chartboost.onStop(m_activity);
	}

	public void onActivityDestroy()
	{
		Chartboost.onDestroy(m_activity);
	}

	public void onActivityResume()
	{
		Chartboost.onResume(m_activity);
	}

	public void onActivityPause()
	{
		Chartboost.onPause(m_activity);
	}

	/**
	 * True when back closed an ad that was showing.
	 */
	public boolean onActivityBackPressed()
	{
		return Chartboost.onBackPressed();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Chartboost takes no results, so they pass on to later listeners.
		return false;
	}

	public void onActivitySaveInstanceState(Bundle outState)
	{
	}
}
