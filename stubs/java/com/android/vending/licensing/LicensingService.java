/*
 * Stand-in for the Play Store's licensing service, which is not on these machines. It answers every
 * check NOT_LICENSED, with no signed data: nothing here can make a check pass.
 */
package com.android.vending.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class LicensingService extends Service
{
	private static final int NOT_LICENSED = 0x1;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ILicensingService.Stub()
		{
			@Override
			public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException
			{
				listener.verifyLicense(NOT_LICENSED, null, null);
			}
		};
	}
}
