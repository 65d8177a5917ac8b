/*
 * Stand-in for the listener interface of the Play Store's licensing service (the Play Store is not
 * on these machines). In-process only.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface
{
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	/**
	 * Unlike AIDL stubs, this attaches no descriptor and has no onTransact.
	 */
	abstract class Stub extends Binder implements ILicenseResultListener
	{
		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
