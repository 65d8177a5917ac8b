/*
 * Lite variant whose onCreate only defers to RushRally3Activity, so it behaves the same.
 */
package melratec.app.game.rushrally3lite;

import android.os.Bundle;

import melratec.app.game.rushrally3.RushRally3Activity;

public class RushRally3ActivityLite extends RushRally3Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
