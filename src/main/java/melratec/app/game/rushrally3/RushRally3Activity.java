/*
 * Game activity that loads the RushRally3 native library once, when the class is first
 * initialised. On create it restores saved game data, runs the base racing activity setup, and
 * then registers a RuChartBoost helper as an activity listener.
 */
package melratec.app.game.rushrally3;

import android.os.Bundle;

import melratec.app.game.ruracinggame.RacingGameActivity;
import melratec.rusdk.ruchartboost.RuChartBoost;

import com.savegame.SavesRestoringPortable;

import java.util.logging.Logger;

public class RushRally3Activity extends RacingGameActivity
{
	private static final Logger LOGGER = Logger.getLogger("RuApp_RushRally3Activity");
	
	/**
	 * If loadLibrary fails, a direct load by file name is tried next; a second failure is only
	 * logged, so the class still initialises without the library.
	 */
	static 
	{
		try 
		{
			System.loadLibrary("RushRally3");
		} catch (UnsatisfiedLinkError e) {
			
			try
			{
				LOGGER.info("UnsatisfiedLinkError System.loadLibrary(RushRally3), trying : System.load(libRushRally3.so)");
	        	System.load("libRushRally3.so");
			} catch (UnsatisfiedLinkError ex) {
			
				LOGGER.info("UnsatisfiedLinkError System.load(libRushRally3.so): " + ex.getMessage());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate, ahead of any base-class setup.
		SavesRestoringPortable.RestoreSaves(this);
		
		super.onCreate(savedInstanceState);
		
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

		RuChartBoost cb = new RuChartBoost(this, appId, appSignature);
		
		// m_activityListeners is inherited from RacingGameActivity; the ad helper joins it after
		// the base setup has run.
		m_activityListeners.add(cb);
	}
}
