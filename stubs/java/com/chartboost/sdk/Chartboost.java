/*
 * Stand-in for the Chartboost ad SDK (an ad service that cannot be reached here). It keeps the app id
 * and signature it was started with and follows the host activity's lifecycle; no ad is ever shown.
 */
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost
{
	private static String ms_appId;
	private static String ms_appSignature;
	private static Activity ms_activity;
	private static String ms_state = "not started";

	private Chartboost()
	{
	}

	public static synchronized void startWithAppId(Activity activity, String appId, String appSignature)
	{
		ms_appId = appId;
		ms_appSignature = appSignature;
		ms_activity = activity;
	}

	private static synchronized void follow(Activity activity, String state)
	{
		if (activity == ms_activity)
			ms_state = state;
	}

	public static void onCreate(Activity activity)
	{
		follow(activity, "created");
	}

	public static void onStart(Activity activity)
	{
		follow(activity, "started");
	}

	public static void onResume(Activity activity)
	{
		follow(activity, "resumed");
	}

	public static void onPause(Activity activity)
	{
		follow(activity, "paused");
	}

	public static void onStop(Activity activity)
	{
		follow(activity, "stopped");
	}

	public static void onDestroy(Activity activity)
	{
		follow(activity, "destroyed");
	}

	/** True when back closed an ad; none is ever shown here. */
	public static boolean onBackPressed()
	{
		return false;
	}

	/** For a test: "appId appSignature state" of the activity the SDK was started for. */
	public static synchronized String describe()
	{
		return ms_appId + " " + ms_appSignature + " " + ms_state;
	}
}
