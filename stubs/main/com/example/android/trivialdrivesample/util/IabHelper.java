/*
 * Stand-in for the Play billing helper (IabHelper of Google's in-app billing sample) and the Play
 * Store behind it, which no package registry serves. Set-up succeeds; the store keeps the purchases
 * the user owns. A purchase flow answers unpaid (the user cancels) unless a test's own call,
 * payNextPurchase, says the next one pays; leaveOwnedPurchase lets a test leave an owned purchase
 * behind. Answers come on the main thread, as the real helper's do.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IabHelper {
	private static final String TAG = "IabHelper";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** The store's side: what the user owns, and the order id of the next purchase that pays. */
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static String sNextPaidOrderId;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	private String mAsyncOperation = null;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** A test's own call: the next purchase flow pays, with this Google order id. */
	public static synchronized void payNextPurchase(String googleOrderId) {
		sNextPaidOrderId = googleOrderId;
	}

	/** A test's own call: the user owns a purchase that was never consumed. */
	public static synchronized void leaveOwnedPurchase(String sku, String googleOrderId,
			String developerPayload) {
		sOwned.add(newPurchase(sku, googleOrderId, developerPayload));
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Setup successful."));
			}
		});
	}

	public boolean subscriptionsSupported() {
		checkNotDisposed();
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (Purchase p : sOwned) {
				inventory.addPurchase(p);
			}
		}
		answer(new Runnable() {
			public void run() {
				flagEndAsync();
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		final Purchase purchase;
		synchronized (IabHelper.class) {
			purchase = sNextPaidOrderId == null ? null
					: newPurchase(sku, sNextPaidOrderId, extraData);
			sNextPaidOrderId = null;
			if (purchase != null) {
				sOwned.add(purchase);
			}
		}
		answer(new Runnable() {
			public void run() {
				flagEndAsync();
				if (purchase == null) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
							"User canceled."), null);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Success"), purchase);
				}
			}
		});
	}

	/**
	 * The store answers a purchase flow itself, so no activity result is left to handle here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		final boolean owned;
		synchronized (IabHelper.class) {
			owned = sOwned.remove(purchase);
		}
		answer(new Runnable() {
			public void run() {
				flagEndAsync();
				listener.onConsumeFinished(purchase, owned
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
								+ purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	public void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = null;
	}

	public void dispose() {
		mDisposed = true;
	}

	private void flagStartAsync(String operation) {
		checkNotDisposed();
		if (mAsyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation(" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void answer(Runnable task) {
		mHandler.post(task);
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * A purchased item as the store describes it; the store signs the JSON.
	 */
	private static Purchase newPurchase(String sku, String orderId, String developerPayload) {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderId);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", "token." + orderId);
			String text = json.toString();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
