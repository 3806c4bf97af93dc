/*
 * Stand-in for the Play Store's billing service interface (com.android.vending.billing
 * .IInAppBillingService, an AIDL file of Google's that no package registry serves): the one call
 * the project makes, and the Stub that a binder in this process implements.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/**
	 * skusBundle holds "ITEM_ID_LIST"; the answer holds "RESPONSE_CODE" and "DETAILS_LIST", one
	 * JSON text a product.
	 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service behind a binder of this process; null for none.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
