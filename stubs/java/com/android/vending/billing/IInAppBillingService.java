/* Stand-in for the Google Play billing service interface (com.android.vending.billing.IInAppBillingService, the AIDL
 * of billing API v3), called members only. There is no Play Store here: Stub.asInterface hands back the one
 * PlayStoreStandIn of the process for any binder, null included (under Robolectric bindService connects with a null
 * binder). PlayStoreStandIn answers unpaid unless a test switches it to paid; see there. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			return PlayStoreStandIn.getInstance();
		}
	}
}
