/*
 * startSetup binds the billing service and sets mSetupDone; the other calls then use mService
 * directly. queryInventoryAsync and consumeAsync make their service call on a new thread and pass
 * the outcome to finish, which posts back through the main-looper Handler. launchPurchaseFlow
 * instead leaves its operation open until the buy screen's answer comes back through
 * handleActivityResult. flagStartAsync and flagEndAsync guard mAsyncInProgress, so starting a
 * second operation before the first ends throws IabAsyncInProgressException. dispose unbinds and
 * sets mDisposed, after which pending callbacks are dropped.
 */
package com.fendara.sdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for one-time products ("inapp"): binds the Play
 * billing service, lists owned purchases, runs the buy flow and consumes purchases. Every
 * purchase is checked against the app's public key (SHA1withRSA over the purchase JSON, as Play
 * signs them) before a listener hears of it. One asynchronous operation at a time; results
 * arrive on the main thread.
 */
public class IabHelper {
	static final String TAG = "IabHelper";
	/**
	 * Codes 0 and 1 are the billing service's own; the negative codes are made inside this class
	 * for failures around the service call.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	static final String ITEM_TYPE_INAPP = "inapp";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * finish posts through this Handler, so listeners run on the UI thread even when the service
	 * call ran on a worker thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * True only after isBillingSupported answered 0; dispose clears it.
	 */
	private boolean mSetupDone = false;
	/**
	 * Only dispose sets this and nothing here resets it, so a disposed helper stays disposed.
	 */
	private boolean mDisposed = false;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; mAsyncOperation names the running
	 * operation for the exception messages.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Remembered by launchPurchaseFlow; handleActivityResult needs both a matching code and a
	 * non-null mPurchaseListener, so a result with no flow pending is ignored.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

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

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public boolean isAsyncInProgress() {
		return mAsyncInProgress;
	}

	/** Binds the billing service; the listener hears whether in-app billing v3 is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that completes after dispose must neither set mService nor call the
				// listener.
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// asInterface yields null for a null binder; that case is reported like a
					// failed remote call.
					response = mService == null ? IABHELPER_REMOTE_EXCEPTION
							: mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Only response 0 counts as set up; any other code, including
				// IABHELPER_REMOTE_EXCEPTION, leaves setup undone and is passed on in the result.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "Billing v3 not supported."));
			}

			public void onServiceDisconnected(ComponentName name) {
				// mSetupDone is not reset here, so later calls reach a null mService and report
				// through their own catch blocks.
				mService = null;
			}
		};
		// bindService rejects implicit service intents from Android 5.0 on, so the Play Store
		// package is set explicitly.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// false means no such service could be bound; the listener then hears synchronously on the
		// calling thread, and no connection callback follows.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
					"Billing service unavailable on device."));
		}
	}

	/** Unbinds the service. Refused while an asynchronous operation runs. */
	public void dispose() throws IabAsyncInProgressException {
		// A running worker thread still uses mService, and a pending finish still has to clear the
		// flag.
		if (mAsyncInProgress)
			throw new IabAsyncInProgressException("Can't dispose because an async operation ("
					+ mAsyncOperation + ") is in progress.");
		mSetupDone = false;
		// Set before unbinding so that a connect callback or a finish already queued skips its
		// listener.
		mDisposed = true;
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Lists the owned, correctly signed purchases on a worker thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		// A refused start throws before any thread exists, leaving the running operation
		// untouched.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					String token = null;
					// Purchases come back in pages: the first call passes a null token, and each
					// page's non-empty continuation token asks for the next page, until a page
					// carries none.
					do {
						Bundle b = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
						response = getResponseCode(b);
						// A non-OK page ends the loop; purchases from earlier pages stay in inv
						// and are delivered with the error code.
						if (response != BILLING_RESPONSE_RESULT_OK)
							break;
						ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// data and sigs are parallel lists, so index i pairs each purchase with
						// its signature; a purchase that fails verify is left out and only logged
						// in debug mode.
						for (int i = 0; i < data.size(); i++) {
							if (verify(data.get(i), sigs.get(i)))
								inv.addPurchase(new Purchase(data.get(i), sigs.get(i)));
							else
								logDebug("Purchase signature verification failed: " + data.get(i));
						}
						token = b.getString("INAPP_CONTINUATION_TOKEN");
					} while (!TextUtils.isEmpty(token));
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Inventory refresh");
				finish(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts Play's buy screen for the product; its answer comes back to the activity's
	 * onActivityResult, which must hand it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// After a successful launch this flag stays set until handleActivityResult clears it, so
		// other operations throw while the buy screen is open.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Unable to buy item");
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the screen starts so handleActivityResult can match the answer to
				// this flow.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// No fill-in extras and no flag changes; the answer arrives in
				// act.onActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
						new Intent(), 0, 0, 0);
				// Returning here keeps the operation open until the buy screen answers.
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Each failure path ends the operation at once and reports synchronously with a null
		// purchase; a null listener is tolerated only here.
		flagEndAsync();
		if (listener != null)
			listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Takes the buy screen's answer; returns false when the request code is not the purchase
	 * flow's. A purchase is reported as successful only when its signature matches the key.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and results arriving after dispose (which nulls the listener),
		// return false so the caller can handle them.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared and the flag ended before reporting, so the listener may start a
		// new flow, and a repeated result for the same code returns false.
		mPurchaseListener = null;
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK && getResponseCode(data.getExtras()) == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (!verify(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
			} else {
				try {
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase on a worker thread, so that the product can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// The token comes from the purchase's purchaseToken field.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				finish(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** Ends the async operation and runs the listener on the main thread, unless disposed. */
	private void finish(final Runnable callListener) {
		// flagEndAsync runs before the listener so that the listener can start the next operation,
		// say a consume after an inventory query, without IabAsyncInProgressException; after
		// dispose the flag is still cleared but the listener is skipped.
		mMainHandler.post(new Runnable() {
			public void run() {
				flagEndAsync();
				if (!mDisposed)
					callListener.run();
			}
		});
	}

	private boolean verify(String signedData, String signature) {
		// With an empty key, data or signature, verification fails, so no purchase is accepted.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64))
			return false;
		try {
			// The key is a Base64 X.509 SubjectPublicKeyInfo and is decoded again on each call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON as received, so the string
			// must reach here unchanged; re-serialised JSON would not verify.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	/** RESPONSE_CODE of a billing answer; Play may send it as an int or a long. */
	private static int getResponseCode(Bundle b) {
		// A null bundle or an absent code both read as OK.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		// Number covers both Integer and Long, e.g. a Long 7 gives 7; any other type gives
		// IABHELPER_BAD_RESPONSE.
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	/**
	 * synchronized, so two threads cannot both pass the check and start at once.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
