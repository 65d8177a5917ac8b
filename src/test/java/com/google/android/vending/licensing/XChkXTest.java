package com.google.android.vending.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.licensing.LicensingService;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class XChkXTest
{
	private static final byte[] SALT = new byte[20];
	private final Application m_app = RuntimeEnvironment.getApplication();
	private final List<String> m_results = new ArrayList<String>();

	/**
	 * Records every callback call as text, in order, and answers responseShouldCheckPolicy with
	 * checkPolicy, so each check can choose whether the policy runs.
	 */
	private XChkXCallback callback(final int checkPolicy)
	{
		return new XChkXCallback()
		{
			public void aw(int reason) { m_results.add("aw " + reason); }
			public void dna(int reason) { m_results.add("dna " + reason); }
			public int responseShouldCheckPolicy(int responseCode) { m_results.add("ask " + responseCode); return checkPolicy; }
		};
	}

	@Test
	public void everyCheckEndsRefused() throws Exception
	{
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		String key = Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		ServerManagedXp policy = new ServerManagedXp(m_app, new AESObfuscator(SALT, m_app.getPackageName(), "device"));
		XChkX checker = new XChkX(m_app, policy, key);

		// No Play Store: the check cannot reach the service.
		checker.checkAccess(callback(1));
		// XChkX posts its answers to the main looper, so nothing is recorded until the queued work
		// runs.
		ShadowLooper.idleMainLooper();
		// 257 is ERROR_CONTACTING_SERVER (0x101): no service was registered, so bindService
		// failed, and the policy stored that code and refused.
		assertEquals(List.of("ask 257", "dna 257"), m_results);

		Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
		// From here on, binding to the licensing intent connects to this binder.
		shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", LicensingService.class.getName()), new LicensingService().onBind(intent));
		m_results.clear();
		checker.checkAccess(callback(1));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("ask 1", "dna 1"), m_results);
		// A new policy reading the same preferences gets the stored code back, which shows the
		// code was persisted and that it grants no access.
		assertFalse(new ServerManagedXp(m_app, new AESObfuscator(SALT, m_app.getPackageName(), "device")).allowAccess());

		m_results.clear();
		checker.checkAccess(callback(0));
		ShadowLooper.idleMainLooper();
		// With zero returned, the policy is skipped and dna receives the service's code directly.
		assertEquals(List.of("ask 1", "dna 1"), m_results);
		checker.onDestroy();
	}

	@Test
	public void storedValuesReadBackOnlyWithTheSameKeys() throws Exception
	{
		String stored = new AESObfuscator(SALT, "pkg", "device").obfuscate("1", "lastResponse");
		assertNotEquals("1", stored);
		assertEquals("1", new AESObfuscator(SALT, "pkg", "device").unobfuscate(stored, "lastResponse"));
		// A different device id or a different salt derives another key, so reading the stored
		// value must throw.
		for (AESObfuscator other : new AESObfuscator[] { new AESObfuscator(SALT, "pkg", "other"), new AESObfuscator(new byte[] { 1 }, "pkg", "device") })
		{
			try
			{
				other.unobfuscate(stored, "lastResponse");
				throw new AssertionError("read with another key");
			}
			catch (GeneralSecurityException expected)
			{
			}
		}
	}
}
