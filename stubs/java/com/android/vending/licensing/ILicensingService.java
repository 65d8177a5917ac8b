/*
 * Stand-in for the Play Store's licensing service interface (the Play Store is not on these
 * machines). In-process only: asInterface finds the binder's local interface.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface
{
	String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService
	{
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Remote binders give null, not an AIDL proxy.
		 */
		public static ILicensingService asInterface(IBinder binder)
		{
			return binder == null ? null : (ILicensingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
