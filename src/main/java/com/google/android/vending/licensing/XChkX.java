/*
 * Runs one licence check against the Play Store licensing service and reports the outcome to an
 * XChkXCallback. checkAccess stores the callback and a fresh nonce, then binds, and
 * onServiceConnected sends the nonce and package to the service. The service's answer is posted to
 * the main thread, where onServiceResponse unbinds, turns an unverified LICENSED into NOT_LICENSED
 * and passes the code to handleResponse. The callback, nonce and binder are shared between these
 * steps and guarded by the object's lock.
 */
package com.google.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks the Play Store's licensing service whether this package is licensed. A LICENSED answer
 * counts only when its signed data verifies with the app's public key; the policy then decides.
 */
public class XChkX implements ServiceConnection
{
	private static final String TAG = "XChkX";
	private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
	private static final String SERVICE_PACKAGE = "com.android.vending";

	private final Context m_context;
	private final ServerManagedXp m_policy;
	private final PublicKey m_publicKey;
	private final String m_packageName;
	private final Handler m_handler;
	private final SecureRandom m_random = new SecureRandom();

	private ILicensingService m_service = null;
	private XChkXCallback m_callback = null;
	private long m_nonce;

	/**
	 * The key is the app's base64 RSA public key (X.509) from the Play Console.
	 */
	public XChkX(Context context, ServerManagedXp policy, String encodedPublicKey)
	{
		m_context = context;
		m_policy = policy;
		m_packageName = context.getPackageName();
		// Answers and errors both go through this main-looper handler, so the callback always runs
		// on the main thread.
		m_handler = new Handler(Looper.getMainLooper());
		try
		{
			// Bad base64 throws IllegalArgumentException and a key that is not X.509 RSA throws
			// GeneralSecurityException; both are rethrown as IllegalArgumentException.
			byte[] key = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			m_publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new IllegalArgumentException("Invalid public key", e);
		}
	}

	/**
	 * One check at a time; the answer reaches the callback on the main thread.
	 */
	public synchronized void checkAccess(XChkXCallback callback)
	{
		m_callback = callback;
		// Each check gets a new random nonce, and verify rejects signed data carrying a different
		// one, so a signed answer from an earlier check cannot pass.
		m_nonce = m_random.nextLong();
		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		if (!m_context.bindService(intent, this, Context.BIND_AUTO_CREATE))
		{
			Log.w(TAG, "Could not bind to the licensing service");
			// The error is posted rather than handled here, so it reaches the callback on the main
			// thread after checkAccess returns, as a real answer does.
			postError();
		}
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder)
	{
		m_service = ILicensingService.Stub.asInterface(binder);
		try
		{
			m_service.checkLicense(m_nonce, m_packageName, new ILicenseResultListener.Stub()
			{
				@Override
				public void verifyLicense(final int responseCode, final String signedData, final String signature)
				{
					// Binder threads hand the answer to the main thread.
					m_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onServiceResponse(responseCode, signedData, signature);
						}
					});
				}
			});
		}
		catch (RemoteException | RuntimeException e)
		{
			Log.w(TAG, "Licensing service failed: " + e);
			unbind();
			postError();
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name)
	{
		m_service = null;
	}

	private void postError()
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				handleResponse(ServerManagedXp.ERROR_CONTACTING_SERVER);
			}
		});
	}

	private synchronized void onServiceResponse(int responseCode, String signedData, String signature)
	{
		unbind();
		// Only LICENSED is verified, since the policy grants access for no other code.
		if (responseCode == ServerManagedXp.LICENSED && !verify(signedData, signature))
			responseCode = ServerManagedXp.NOT_LICENSED;
		handleResponse(responseCode);
	}

	/**
	 * The signed data reads "responseCode|nonce|packageName|..." and must carry this check's nonce
	 * and package.
	 */
	private boolean verify(String signedData, String signature)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(m_publicKey);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT)))
				return false;
			// Example: with nonce 42 and package com.example, "0|42|com.example|x" splits into
			// four fields and passes; fewer than three fields, or another code, nonce or package,
			// fails.
			String[] fields = signedData.split("\\|");
			return fields.length >= 3 && Integer.parseInt(fields[0]) == ServerManagedXp.LICENSED
					&& Long.parseLong(fields[1]) == m_nonce && fields[2].equals(m_packageName);
		}
		catch (GeneralSecurityException | RuntimeException e)
		{
			// Null data, bad base64 and unparsable numbers all arrive here as runtime exceptions
			// and count as not verified.
			Log.w(TAG, "Licence signature did not verify: " + e);
			return false;
		}
	}

	private synchronized void handleResponse(int responseCode)
	{
		// The callback is taken and cleared under the lock, so a second answer for the same check,
		// or one arriving after onDestroy, is dropped.
		XChkXCallback callback = m_callback;
		m_callback = null;
		if (callback == null)
			return;
		// Zero skips the policy, so the stored response is left as it was and dna gets the
		// service's code directly.
		if (callback.responseShouldCheckPolicy(responseCode) == 0)
		{
			callback.dna(responseCode);
			return;
		}
		// The policy stores the code first, and both the decision and the reason passed on are
		// read back from it.
		m_policy.processServerResponse(responseCode);
		if (m_policy.allowAccess())
			callback.aw(m_policy.getLastResponse());
		else
			callback.dna(m_policy.getLastResponse());
	}

	private void unbind()
	{
		// Without a connected service, unbindService is not called.
		if (m_service != null)
		{
			m_context.unbindService(this);
			m_service = null;
		}
	}

	/**
	 * Releases the service connection; a check still running gets no answer.
	 */
	public synchronized void onDestroy()
	{
		m_callback = null;
		unbind();
	}
}
