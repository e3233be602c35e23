/*
 * Runs one Google Play in-app purchase and reports it to the game's pay server. onPay stores the
 * order details in static fields and sets up an IabHelper. Once setup succeeds,
 * mGotInventoryListener checks for an owned, unconsumed purchase of the same SKU: it consumes that
 * purchase if one is found, and otherwise sends message 1 to iapHandler, which launches the
 * purchase flow. mPurchaseFinishedListener consumes the new purchase, posts an encrypted JSON
 * report, and routes the server's reply to analytics and the platform pay callback. All listeners
 * share the static fields, so calling onPay again before a purchase finishes replaces the order
 * being reported.
 */
package com.fendara.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fendara.sdk.http.AsyncHttpClient;
import com.fendara.sdk.http.AsyncHttpResponseHandler;
import com.fendara.sdk.http.RequestParams;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play
 */
public class GooglepaymentApi {
	/**
	 * Must be assigned before onPay, which passes it to the IabHelper it creates.
	 */
	public static String GOOGLE_Key = "";
	public static IabHelper mHelper;
	private static Context mContext;
	private static String originalJson = "";
	private static String signature = "";
	private static String payload;// cpOrderId--外部游戏订单ID
	private static String OrderId;// orderId-用户订单ID
	private static String goodsAmount;// 订单金额
	private static String goodsNum;// 购买数量
	private static String goodsPrice;// 商品单价
	final static int RC_REQUEST = 10001;
	/**
	 * Set only after setup succeeds; iapHandler launches no purchase while it is false.
	 */
	private static boolean iap_is_ok;

	private static String GOOGLE_SKU = "";

	/**
	 * uistr becomes OrderId and pay becomes payload (cpOrderId). The numbers are stored as strings
	 * here, e.g. amount 4.99f becomes "4.99", and that exact text is what the server report and
	 * analytics receive.
	 */
	public static void onPay(Context context, String uistr, String pay,
			String SKU, int num, float price, float amount) {
		mContext = context;
		payload = pay;
		GOOGLE_SKU = SKU;
		OrderId = uistr;
		goodsPrice = String.valueOf(price);
		goodsAmount = String.valueOf(amount);
		goodsNum = String.valueOf(num);

		mHelper = new IabHelper(context, GOOGLE_Key);
		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// On setup failure the flow stops here with only a log line, and neither a
					// purchase nor the pay callback follows.
					Log.d("Problem setting up in-app billing: ", "" + result);
					return;
				}

				if (mHelper == null)
					return;
				iap_is_ok = true;

				if (iap_is_ok == true) {
					try {
						if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				} else {
					FendaRaPlatform.Log(mContext,
							"Googlepayment!  Initialization failed");
				}

			}
		});
	}

	static Handler iapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 判断初始化是否成功
				if (iap_is_ok) {
					try {
						// mContext must be the Activity given to onPay, or this cast throws
						// ClassCastException. payload is passed along with the purchase request.
						mHelper.launchPurchaseFlow((Activity) mContext,
								GOOGLE_SKU, RC_REQUEST, mPurchaseFinishedListener,
								payload);

					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}

				} else {
					FendaRaPlatform.Log(mContext,
							"Googlepayment!  Initialization failed");
				}

				break;
			}
		}
	};
	
	// 支付结束
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
	new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			System.out.println("---------------OnIabPurchaseFinishedListener");

			// A failed result ends here, with no server report and no pay callback.
			if (result.isFailure()) {
				return;
			}

			// If we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (purchase.getSku() != null) // 公共版本
			{
				try {
					// Consuming lets the same SKU be bought again. It runs asynchronously, so the
					// report below is sent without waiting for it.
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}

			// originalJson 用来提交给服务器的

			originalJson = purchase.getOriginalJson();
			signature = purchase.getSignature();
			JSONObject reqparams = new JSONObject();
			try {
				reqparams.put("uid", FendaRaGeneraryUsing.getLastLoginUid(mContext));
				reqparams.put("orderId", OrderId);
				reqparams.put("cpOrderId", payload);
				// The purchase signature goes as transactionNumber and the raw purchase JSON as
				// extParams, so the server receives both parts of the receipt.
				reqparams.put("transactionNumber", signature);
				reqparams.put("gameId", FendaRaPlatform.App_ID);
				reqparams.put("gameGoodsId", GOOGLE_SKU);
				reqparams.put("goodsNum", goodsNum);
				reqparams.put("goodsPrice", goodsPrice);
				reqparams.put("goodsAmount", goodsAmount);
				reqparams.put("payStatus", "510");
				reqparams.put("extParams", originalJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			FendaRaPlatform.Log(mContext, reqparams.toString());
			String p = "";
			// If encryption throws, p stays empty and the request is still posted with it.
			try {
				p = SimpleCrypto.getInstance().encrypt(reqparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			FendaRaPlatform.Log(mContext, "p--" + p);

			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("p", p);

			httpClient.post(Constants.URL_PAY_GOOGLECONFIRMORDER, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							FendaRaPlatform.Log(mContext, content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								String error_code = jsonObject.getString("errorCode");
								String error_message = jsonObject.getString("errorMessage");
								// errorCode "0" always ends in onFinish, but analytics fire only
								// when status is also "510". Any other code shows errorMessage and
								// calls onPayFaile. A missing key lands in the catch below, and
								// then no callback runs.
								if ("0".equals(error_code)) {

									String status = jsonObject.getString("status");
									if (status != null
											&& status.equals("510")) {
										if (FendaRaApi.appsflyerEventEnable) {
											Map<String, Object> eventValue = new HashMap<String, Object>();
											eventValue.put("af_revenue",
													goodsAmount);
											eventValue
													.put("af_content_id",
															FendaRaGeneraryUsing
																	.getLastLoginUid(mContext));
											AppsFlyerLib.getInstance().trackEvent(mContext,
													"af_purchase", eventValue);
										}
										if (FendaRaApi.facebookEventEnable) {
											AppEventsLogger logger = AppEventsLogger
													.newLogger(mContext);
											// The amount comes from the string made in onPay, e.g.
											// "4.99" gives BigDecimal 4.99, and it is always
											// logged as US dollars.
											logger.logPurchase(
													new BigDecimal(goodsAmount),
													Currency.getInstance("USD"));
										}
									}
									FendaRaPlatform.getInstance().getPayCallback().onFinish();
								} else {
									FendaRaGeneraryUsing.showToast(
											mContext, error_message);
									FendaRaPlatform.getInstance().getPayCallback()
											.onPayFaile(error_message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
						}
					});
		}
	};

	/** Accepts every purchase; the developer payload is read but not checked. */
	static boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}
		
	
	// 消费前检查
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = 
	new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			 Purchase greenTeaPurchase = inventory.getPurchase(GOOGLE_SKU);
			
			 // An earlier purchase of this SKU that was left unconsumed is consumed here. In this
			 // branch no new purchase is launched for the current order.
			 if (greenTeaPurchase != null &&
			 verifyDeveloperPayload(greenTeaPurchase)) {
			 // An unconsumed purchase of this sku is still owned; consume it.
			 try {
			 mHelper.consumeAsync(greenTeaPurchase,
			 mConsumeFinishedListener);
			 } catch (IabHelper.IabAsyncInProgressException e) {
			 e.printStackTrace();
			 }
			
			 } else {
			 iapHandler.sendEmptyMessage(1);
			 }
			
		}
	};

	// 消费结束监听器
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
	new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				if (purchase.getSku().equals(GOOGLE_SKU)) {

				}

			} else {
				Log.d("Error while consuming: ", "" + result);
			}

		}
	};
}
