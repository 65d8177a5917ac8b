/*
 * Static platform checks: loading a class by name through the context's class loader, detecting a
 * television UI mode, and detecting Amazon hardware or an Amazon app store install. The class
 * lookup and the installer check catch exceptions and fall back to null or false instead of
 * throwing.
 */
package melratec.rusdk.rucore;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

public class RuCoreHelpers 
{
	public static Class<?> GetJavaClass(Context c, String className)
	{
		ClassLoader cload = null;
		Class<?> clazz = null;
		
	    try 
	    {
	    	cload = c.getClassLoader();
	    	// Clears and turns off assertion settings on this loader before the class is loaded.
	    	cload.clearAssertionStatus();
	    	cload.setDefaultAssertionStatus(false);
	    	
	    	clazz = cload.loadClass(className);
	    } catch (Exception e) 
	    {    		
	    	Log.d("RuCoreHelpers", "GetJavaClass.Failed = " + e.toString());
	    }	    

		// Null when the loader could not find or load the class.
		return clazz;
	}
	
	public static boolean GetIsAndroidTV(Context c)
	{
		boolean bTV = false;
		UiModeManager uiManager = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
	    // A null UiModeManager counts as not a television.
	    if (uiManager != null && uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) 
	    {
	      bTV = true;
	    }
		
		return bTV; 
	}
	
	/**
	 * True when the manufacturer is Amazon, or else when the installer package is
	 * com.amazon.venezia. Any exception in the installer check leaves it false.
	 */
	public static boolean GetIsAmazonModel(Context c)
	{
		boolean bRes = false;
		
		if (Build.MANUFACTURER.toLowerCase().equals("amazon"))
		{
			bRes = true;
		}
		if (!bRes)
		{
			if (c != null)
			{
				try 
				{
					// getInstallerPackageName gives null when no installer is recorded, such as
					// for a sideloaded app, and the result then stays false.
					String packageInstallerName = c.getPackageManager().getInstallerPackageName(c.getPackageName());
					if (packageInstallerName != null)
					{
						Log.d("RuCoreHelpers", "GetIsAmazonModel.packageInstallerName() = " + packageInstallerName);
						
						bRes = packageInstallerName.equals("com.amazon.venezia");
					}
				} catch (Exception e) 
				{
				}
			}
		}
		return bRes;
	}
}
