/*
 * Stand-in for the Play billing helper's result (IabResult of Google's in-app billing sample, which
 * no package registry serves): a response code, 0 for success, and its message.
 */
package com.example.android.trivialdrivesample.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public String getMessage() {
		return mMessage;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
