package melratec.rusdk.rucore;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the main activity's events. The activity keeps a list of listeners and forwards each
 * event to all of them.
 */
public interface RuActivityListener
{
	/**
	 * Each call matches the activity callback of the same name, and listeners get it in the order
	 * they were added.
	 */
	public void onActivityStart();

	public void onActivityStop();

	public void onActivityDestroy();

	public void onActivityResume();

	public void onActivityPause();

	/**
	 * Returns true when the listener took the back press, so the activity does not handle it.
	 */
	public boolean onActivityBackPressed();

	/**
	 * Returns true when the listener handled the result, so later listeners do not see it.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * This is called after the activity has written its own state into outState.
	 */
	public void onActivitySaveInstanceState(Bundle outState);
}
