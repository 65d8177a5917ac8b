/*
 * Checks three RuCoreHelpers lookups inside Robolectric's Android environment: loading a class by
 * name, detecting television UI mode, and detecting a device by maker or by installer package.
 * Each test reads the helper's answer, changes the shadowed system state, and reads it again.
 */
package melratec.rusdk.rucore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RuCoreHelpersTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Test
	public void loadsClassesByName()
	{
		assertEquals(RuCoreHelpers.class, RuCoreHelpers.GetJavaClass(m_app, "melratec.rusdk.rucore.RuCoreHelpers"));
		// An unknown class name must give null, not an exception escaping to the test.
		assertNull(RuCoreHelpers.GetJavaClass(m_app, "melratec.rusdk.rucore.NoSuchClass"));
	}

	@Test
	public void tellsTelevisions()
	{
		assertFalse(RuCoreHelpers.GetIsAndroidTV(m_app));
		// The mode is changed after the first call, so the helper must read the current mode type
		// from the service on each call.
		shadowOf((UiModeManager) m_app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		assertTrue(RuCoreHelpers.GetIsAndroidTV(m_app));
	}

	@Test
	public void tellsAmazonByMakerOrInstaller()
	{
		assertFalse(RuCoreHelpers.GetIsAmazonModel(m_app));
		m_app.getPackageManager().setInstallerPackageName(m_app.getPackageName(), "com.amazon.venezia");
		assertTrue(RuCoreHelpers.GetIsAmazonModel(m_app));
		// Switching to another installer turns the answer back to false, so the installer is
		// looked up again on every call.
		m_app.getPackageManager().setInstallerPackageName(m_app.getPackageName(), "com.android.vending");
		assertFalse(RuCoreHelpers.GetIsAmazonModel(m_app));
		ShadowBuild.setManufacturer("Amazon");
		// With the maker set, a null context still gives true, so the maker check does not touch
		// the context.
		assertTrue(RuCoreHelpers.GetIsAmazonModel(null));
	}
}
