/*
 * Client for an account, payment and telemetry service used by a game. Static methods post form
 * requests with AsyncHttpClient and read errorCode and errorMessage from the JSON reply. On "0"
 * they save the account state through FendaRaGeneraryUsing and SharedPreferenceUtil, then move the
 * user to the next activity. Most request methods first store their context in the shared mContext
 * and send message 0 to the static handler to show a progress dialog, and message 1 when the reply
 * arrives; prepareUrl reads mContext for the language, so mContext must be set before a URL is
 * prepared. Logins and registrations pass through saveLoginResult, which fills loginResult and
 * posts message 2 to the login callback, while the bind methods save the user directly. Login
 * starts in doLogin, which fetches the third-party channel list once and then reenters itself
 * through handler message 11.
 */
package com.fendara.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.fendara.sdk.R;
import com.fendara.sdk.activity.GetVerifyCodeActivity;
import com.fendara.sdk.activity.GetVerifyCodeByPActivity;
import com.fendara.sdk.activity.LoginActivity;
import com.fendara.sdk.activity.LoginGuestActivity;
import com.fendara.sdk.activity.LoginNewUserActivity;
import com.fendara.sdk.activity.LoginUserActivity;
import com.fendara.sdk.activity.PaymentCenterH5Activity;
import com.fendara.sdk.activity.VerifyEmailConfirmActivity;
import com.fendara.sdk.bean.AppsFlyerReferrerBean;
import com.fendara.sdk.bean.BindResult;
import com.fendara.sdk.bean.Friend;
import com.fendara.sdk.bean.JFLoginResult;
import com.fendara.sdk.bean.LevelInfo;
import com.fendara.sdk.bean.LogBean;
import com.fendara.sdk.http.AsyncHttpClient;
import com.fendara.sdk.http.AsyncHttpResponseHandler;
import com.fendara.sdk.http.RequestParams;
import com.fendara.sdk.log.Log;
import com.fendara.sdk.util.AppUtils;
import com.fendara.sdk.util.Constants;
import com.fendara.sdk.util.DateHelper;
import com.fendara.sdk.util.DeviceUtil;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.FendaRaProgressDialog;
import com.fendara.sdk.util.SharedPreferenceUtil;
import com.fendara.sdk.util.SimpleCrypto;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FendaRaApi {
	public static final String tag = "FendaRaApi";
	/**
	 * Context of the most recent request. Each request method overwrites it, prepareUrl reads its
	 * locale, and handler message 0 builds the progress dialog on it. A callback that reads this
	 * field gets whichever context was set last, not necessarily the one its own request was
	 * started with.
	 */
	static Context mContext;
	/**
	 * Becomes true once getThirdparty has stored a successful channel list; doLogin checks it to
	 * choose between fetching channels and opening a login screen, and nothing in this class sets
	 * it back to false.
	 */
	private static boolean isGetThirdLogin = false;
	/**
	 * Filled by getThirdparty with the server's value for a channel as the key and the channel id
	 * string as the value, so lookups go from that value back to its channel id.
	 */
	private static Map<String,String> thirdchannels = new HashMap<String,String>();
	/**
	 * Gate the Facebook and AppsFlyer event calls made after registrations and logins; both start
	 * as true, and clearing one only skips that library's events.
	 */
	public static boolean facebookEventEnable = true;
	public static boolean appsflyerEventEnable = true;
	public static String ForumUrl="";
	public static String FENDARA_AdvURL="";
	public static String FENDARA_LogURL="";
	public static String FENDARA_PayURL="";
	public static String FENDARA_URL="";
	public static String WebSiteUrl="";
	/**
	 * Sent as channelId with the third-party list, level record and ad config requests, and
	 * written into every log and level bean.
	 */
	public static String channelId="";
	/**
	 * Device identifier filled on a background thread by getUuid; requests built before that
	 * thread finishes carry the earlier value, which starts as an empty string.
	 */
	public static String uUid="";
	public static String packageName="";
	/**
	 * Verification code read by newPassword and newPasswordPhone. getCode, getCodeP and a
	 * successful reset set it back to empty, so the code must be assigned after the code request
	 * succeeds and before the reset is sent.
	 */
	public static String verifyCode="";
	/**
	 * User id returned by getCode or getCodeP, replaced on each successful code request.
	 */
	public static String userId="";
	public static String deviceid="";
	
	/**
	 * Latest errorMessage from a login-type reply, kept after the toast is shown; bindError below
	 * does the same for bind replies.
	 */
	private static String loginError;
	private static String bindError;
	/**
	 * Built by saveLoginResult and handed out by handler message 2; the bind replies set its
	 * Facebook flag only when it already exists.
	 */
	private static JFLoginResult loginResult;
	/**
	 * Rebuilt from each successful bind reply with the user, email, nickname, sign, token, expiry
	 * and third fields the server returned.
	 */
	private static BindResult bindResult;
	/**
	 * One shared progress dialog: each message 0 creates a new one and overwrites this reference,
	 * and message 1 dismisses only the one currently referenced.
	 */
	private static FendaRaProgressDialog dialog;
	/**
	 * Runs UI work on the looper of the thread that initializes this class. 0 shows a new progress
	 * dialog on mContext, 1 dismisses it if it is showing, 2 passes loginResult to the platform's
	 * login callback, 3 reports a cancel to that callback, and 11 reruns doLogin. Other codes do
	 * nothing, and an exception from any case is caught and logged with its code.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				switch (msg.what) {
				case 0:
					dialog = FendaRaProgressDialog.create(mContext);
					dialog.show();
					break;
				case 1:
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					break;
				case 2:
					// loginResult must be assigned before message 2 is sent; saveLoginResult
					// builds it first and posts the message as its last saving step.
					FendaRaPlatform.getInstance().getLoginCallback().onLoginSuccess(loginResult);
					break;
				case 3:
					FendaRaPlatform.getInstance().getLoginCallback().onLoginCancel();
					break;
				case 11:
					// Sent by getThirdparty after the channel list is stored, so this call of
					// doLogin takes the branch that opens a login screen.
					doLogin(mContext);
					break;
				}
			}catch (Exception e) {
				Log.e(tag, "handleMessage " + msg.what + " error: " + e);
			}
			
		}
	};
	
       /**
        * Returns the telephony device id, or null when the service is missing or the call throws,
        * for example when the phone-state permission is not granted. The id is read twice, once
        * for the debug log and once to return.
        */
       public static String getIMEI(Context context) {    
           try {    
               TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);    
    
               if (tm != null) {
            	   FendaRaPlatform.Log(context, tm.getDeviceId());
                   return tm.getDeviceId();    
               }    
           } catch (Exception e) {    
                 e.printStackTrace();    
           }    
    
           return null;    
       }
       
    /**
     * Reads the MAC address from the current Wi-Fi connection info, logs it and returns it; unlike
     * getIMEI it has no try block, so an exception goes to the caller.
     */
    public static String getMAC(Context context)    {
    	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
    	FendaRaPlatform.Log(context, info.getMacAddress()); 
		return info.getMacAddress();
	}
	
    /**
     * Fills uUid on a new thread, since the advertising id lookup blocks and may not run on the
     * main thread. Order of choice: the advertising id when Play services report SUCCESS and
     * return info, otherwise the IMEI when it is non-null and non-empty, otherwise the MAC. The
     * chosen value is saved with saveUuid; any exception is only logged.
     */
    public static void getUuid(final Context context){
    	new Thread(){
    		@Override
    		public void run() {
    			try{
	    			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
	    				AdvertisingIdClient.Info idinfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
	    				if(idinfo!=null){
	    					uUid = idinfo.getId();
	    					FendaRaGeneraryUsing.saveUuid(context, uUid);
	    					// Returning here skips the fallback, so the advertising id is not
	    					// overwritten by the IMEI or MAC.
	    					return;
	    				}
	    			}
	    			// A device without a telephony id makes getIMEI return null, so the MAC
	    			// becomes the uuid.
	    			if((getIMEI(context)!=null)&&(!getIMEI(context).equals(""))){
	    				uUid = getIMEI(context);
	    			}else{
	    				uUid = getMAC(context);
	    			}
	    			FendaRaGeneraryUsing.saveUuid(context, uUid);	
    			}catch (Exception e) {
    				Log.e(tag, "getUuid Error");
				}
    		}
    	}.start();
    	
    }
	
	/**
	 * Decides which login screen to open from stored state, but only after the third-party
	 * channels have been fetched once in this process.
	 */
	public static void doLogin(Context mContext){
		if(isGetThirdLogin){
			String lastLoginUser = FendaRaGeneraryUsing.getLastLoginUser(mContext);
			// A null or empty last user opens the new-user screen; otherwise the stored guest flag
			// picks the guest screen, and a non-guest gets the returning-user screen.
			if(lastLoginUser==null||"".equals(lastLoginUser)){
				mContext.startActivity(new Intent(mContext, LoginNewUserActivity.class));
			}else if(FendaRaGeneraryUsing.getGuestFlag(mContext)){
				mContext.startActivity(new Intent(mContext, LoginGuestActivity.class));
			}else{
				mContext.startActivity(new Intent(mContext, LoginUserActivity.class));
			}
		}else{
			// Channels not fetched yet: getThirdparty's success path sets the flag and posts
			// message 11, which calls doLogin again with the flag true.
			getThirdparty(mContext,FendaRaPlatform.App_ID);
		}
	}
	
	/**
	 * Fetches the game's init data. debug chooses the test URL string resource over the normal
	 * one, and the URL does not pass through prepareUrl, so no lang parameter is added. On
	 * errorCode "0" the result string is stored as the key, the current time is stored as the
	 * config time, and initByData runs; other codes show errorMessage. A transport failure shows
	 * the init-failure string.
	 */
	public static void getInitData(final Context context, String appId, boolean debug){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
		params.put("gameId", appId);
		params.put("platForm", "Android");
		FendaRaPlatform.Log(context, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(debug?context.getString(R.string.INITDATETESTURL):context.getString(R.string.INITDATEURL), 
				params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 // Dismissal is sent before parsing, so the dialog closes even when the body
		     		 // is not valid JSON; every dialog-showing request below follows the same
		     		 // order.
		     		 handler.sendEmptyMessage(1);
		             try {
		            	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				FendaRaGeneraryUsing.setFendaraKey(context, json.getString("result"));
			 				FendaRaGeneraryUsing.setConfigLastTime(context, System.currentTimeMillis());
			 				FendaRaPlatform.getInstance().initByData(context);
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 e.printStackTrace();
		            	 Log.e(tag, "get Init data Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					// On a transport failure the reply is never parsed: the dialog is hidden and a
					// network toast shown, as in the other requests.
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Initializationfailed));
				}
		         
		 });
		
	}
	
	
	/**
	 * Fetches which third-party channels the app offers for the current channelId, stores them in
	 * thirdchannels, and hands control back to doLogin through message 11. An error reply only
	 * shows a toast, leaving the flag false so the next doLogin asks again.
	 */
	public static void getThirdparty(final Context context, String appId){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
		params.put("appid", appId);
		params.put("channelId", channelId);
		FendaRaPlatform.Log(context, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_THIRDPARTY), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
		            	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				// Starts as an empty object, so a reply without channelList still
			 				// succeeds, stores no channels and continues to the login screen.
			 				JSONObject channelList = new JSONObject();
			 				try{
			 					channelList = json.getJSONObject("channelList");
			 				}catch (Exception e) {
			 					e.printStackTrace();
							}
			 				// Each of the three known channel ids present in the list adds one
			 				// entry keyed by its value; absent ids add nothing, and older entries
			 				// stay because the map is never cleared here.
			 				if(channelList.has("100000")){
			 					String fb = channelList.getString("100000");
			 					thirdchannels.put(fb, "100000");
			 				}
			 				if(channelList.has("100001")){
			 					String google = channelList.getString("100001");
			 					thirdchannels.put(google, "100001");
			 				}
			 				if(channelList.has("100002")){
			 					String twitter = channelList.getString("100002");
			 					thirdchannels.put(twitter, "100002");
			 				}
			 				// The flag is set before message 11 is posted, so the reentered
			 				// doLogin opens a screen instead of requesting the list again;
			 				// onResume then runs with the same context.
			 				isGetThirdLogin  = true;
			 				handler.sendEmptyMessage(11);
			 				FendaRaPlatform.getInstance().onResume(context);
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "getThirdparty Error");
					}
		         }
		         
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	
	/**
	 * Creates a device account from appid, uuid and MAC only. Success saves it through
	 * saveLoginResult as a guest, not third-party, with an empty password and login way, then
	 * sends message 3 to the caller's handler, writes a register log and sends the registration
	 * events.
	 */
	public static void quickStart(final Context context, final Handler hand){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("uuid", uUid);
		params.put("mac", getMAC(context));
		FendaRaPlatform.Log(context, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_QUICKREG), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
		            	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			loginError = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				// saveLoginResult must come first: it sets loginResult and the stored
			 				// uid that the log bean and the events read.
			 				saveLoginResult(context,json, "",true, false,"");
			 				hand.sendEmptyMessage(3);
			 				// Log.u receives the serialized register event and the absolute path
			 				// of the app's files directory.
			 				Log.u(prepareLogBean(context,"register"),context.getFilesDir().getAbsolutePath());
			 				if(appsflyerEventEnable){
		 						Map<String, Object> eventValue = new HashMap<String, Object>();
		 						eventValue.put("af_registration_method", "AndroidClient");
		 						AppsFlyerLib.getInstance().trackEvent(context,
		 								"af_complete_registration", eventValue);
		 					}
		 					if (facebookEventEnable) {
		 						AppEventsLogger logger = AppEventsLogger.newLogger(context);
		 						logger.logEvent("EVENT_QUICKSTART");
		 					}
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, loginError);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "quickStart Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Registers with an email and password. The password is encrypted with SimpleCrypto; if that
	 * throws, an empty string is sent. The same encrypted value is saved as the last password.
	 * context must be an Activity because it is finished on success; otherwise the cast throws
	 * into the catch after the account has already been saved.
	 */
	public static void singup(final Context context, String username, String password){
		mContext = context;
		handler.sendEmptyMessage(0);
        String mPassword = "";
        try {
			mPassword = SimpleCrypto.getInstance().encrypt(password);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("uuid", uUid);
		params.put("mac", getMAC(context));
		params.put("email", username);
		params.put("password", mPassword);
		FendaRaPlatform.Log(context,params.toString());
		// Final copy so the callback can store exactly the encrypted value that was sent.
		final String tmppassword = mPassword;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_REG), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
		            	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			loginError = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				saveLoginResult(context,json, tmppassword, false, false, "email");
			 				// Runs before the activity is finished; the cast that follows throws
			 				// into the catch when context is not an Activity.
			 				LoginNewUserActivity.floatinit = "";
			 				((Activity) context).finish();
			 				Log.u(prepareLogBean(context,"register"),context.getFilesDir().getAbsolutePath());
			 				if(appsflyerEventEnable){
		 						Map<String, Object> eventValue = new HashMap<String, Object>();
		 						eventValue.put("af_registration_method", "AndroidClient");
		 						// loginResult here is the one saveLoginResult just built from this
		 						// reply, so its user id and email match the new account.
		 						eventValue.put("joyuserid", loginResult.getUserId());
								eventValue.put("joyemail", loginResult.getEmail());
		 						AppsFlyerLib.getInstance().trackEvent(context,
		 								"af_complete_registration", eventValue);
		 					}
		 					if (facebookEventEnable) {
		 						AppEventsLogger logger = AppEventsLogger.newLogger(context);
		 						logger.logEvent("EVENT_SINGUP");
		 					}
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, loginError);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "singup Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Phone variant of singup: sends type phone, the country code from locale, the phone, and
	 * encrypt set to false alongside the already encrypted password. On success locale is saved as
	 * the phone locale before saveLoginResult, which records phone as the login way.
	 */
	public static void singupPhone(final Context context, String phone, final String locale, String password){
		mContext = context;
		handler.sendEmptyMessage(0);
        String mPassword = "";
        try {
        	mPassword = SimpleCrypto.getInstance().encrypt(password);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        RequestParams params = new RequestParams();
        params.put("appid", FendaRaPlatform.App_ID);
        params.put("uuid", uUid);
        params.put("type", "phone");
        params.put("countryCode", locale);
        params.put("mac", getMAC(context));
        params.put("phone", phone);
        params.put("password", mPassword);
        params.put("encrypt", "false");
        FendaRaPlatform.Log(context,params.toString());
        final String tmppassword = mPassword;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(prepareUrl(Constants.URL_REGPHONE), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
		            	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			loginError = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				FendaRaGeneraryUsing.setPhoneLocale(context, locale);
			 				saveLoginResult(context,json, tmppassword, false, false, "phone");
			 				LoginNewUserActivity.floatinit = "";
			 				((Activity) context).finish();
			 				Log.u(prepareLogBean(context,"register"),context.getFilesDir().getAbsolutePath());
			 				if(appsflyerEventEnable){
		 						Map<String, Object> eventValue = new HashMap<String, Object>();
		 						eventValue.put("af_registration_method", "AndroidClient");
		 						eventValue.put("joyuserid", loginResult.getUserId());
								eventValue.put("joyemail", loginResult.getEmail());
		 						AppsFlyerLib.getInstance().trackEvent(context,
		 								"af_complete_registration", eventValue);
		 					}
		 					if (facebookEventEnable) {
		 						AppEventsLogger logger = AppEventsLogger.newLogger(context);
		 						logger.logEvent("EVENT_SINGUP");
		 					}
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, loginError);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "singup Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		 });
	}
	
	/**
	 * Email login. With auto false the password is encrypted here; with auto true it is sent
	 * unchanged, so it must already be in the encrypted form, like the value saved after a login.
	 * An error reply with auto true replaces the current activity with LoginActivity, so a failed
	 * automatic login falls back to the manual screen; with auto false only the toast appears.
	 */
	public static void login(final Context context, String email, String password, final boolean auto){
		mContext = context;
		handler.sendEmptyMessage(0);
		String mPassword = "";
		if(!auto){
			try {
				mPassword = SimpleCrypto.getInstance().encrypt(password);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else{
			mPassword = password;
		}
		RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("uuid", uUid);
		params.put("mac", getMAC(context));
		params.put("email", email);
		params.put("password", mPassword);
		FendaRaPlatform.Log(context,params.toString());
		// Stored by saveLoginResult as the last password, so a later automatic login can send it
		// back without encrypting again.
		final String tmppassword = mPassword;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_LOGIN), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
				        JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			loginError = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				saveLoginResult(context,json, tmppassword, false, false, "email");
			 				LoginNewUserActivity.floatinit = "";
			 				((Activity) context).finish();
			 				// The loginSuccess log is written only when needSendLog allows it,
			 				// while the register logs elsewhere are written on every success.
			 				if (FendaRaGeneraryUsing.needSendLog(context))
							Log.u(prepareLogBean(context,"loginSuccess"),context.getFilesDir().getAbsolutePath());
			 				if(appsflyerEventEnable){
				 				Map<String, Object> eventValue = new HashMap<String, Object>();
								// The uid comes from the stored last login, which saveLoginResult
								// has just replaced with this account's id.
								eventValue.put("af_content_id", FendaRaGeneraryUsing.getLastLoginUid(context));
								AppsFlyerLib.getInstance().trackEvent(context,
										"af_login", eventValue);
								}
							if (facebookEventEnable) {
								AppEventsLogger logger = AppEventsLogger.newLogger(context);
								logger.logEvent("EVENT_LOGIN");
								
							}
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, loginError);
							if (auto) {
								// Only reached for automatic logins, where context must be an
								// Activity to start LoginActivity and finish itself.
								Activity activity = (Activity) context;
								activity.startActivity(new Intent(activity,
										LoginActivity.class));
								activity.finish();
							}
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "login Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Phone variant of login with the same auto and fallback rules. It also sends type phone,
	 * countryCode and encrypt false, and on success stores the locale and records phone as the
	 * login way before the login events.
	 */
	public static void loginPhone(final Context context, String phone, final String locale, String password, final boolean auto){
		mContext = context;
		handler.sendEmptyMessage(0);
		String mPassword = "";
		if(!auto){
			try {
				mPassword = SimpleCrypto.getInstance().encrypt(password);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else{
			mPassword = password;
		}
		RequestParams params = new RequestParams();
		params.put("type", "phone");
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("uuid", uUid);
		params.put("mac", getMAC(context));
		params.put("countryCode", locale);
		params.put("phone", phone);
		params.put("password", mPassword);
		params.put("encrypt", "false");
		FendaRaPlatform.Log(context,params.toString());
		final String tmppassword = mPassword;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_LOGINPHONE), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
				        JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			loginError = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				FendaRaGeneraryUsing.setPhoneLocale(context, locale);
			 				saveLoginResult(context,json, tmppassword, false, false, "phone");
			 				LoginNewUserActivity.floatinit = "";
			 				((Activity) context).finish();
			 				if (FendaRaGeneraryUsing.needSendLog(context))
							Log.u(prepareLogBean(context,"loginSuccess"),context.getFilesDir().getAbsolutePath());
			 				if(appsflyerEventEnable){
				 				Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("af_content_id", FendaRaGeneraryUsing.getLastLoginUid(context));
								AppsFlyerLib.getInstance().trackEvent(context,
										"af_login", eventValue);
								}
							if (facebookEventEnable) {
								AppEventsLogger logger = AppEventsLogger.newLogger(context);
								logger.logEvent("EVENT_LOGIN");
							}
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, loginError);
							if (auto) {
								Activity activity = (Activity) context;
								activity.startActivity(new Intent(activity,
										LoginActivity.class));
								activity.finish();
							}
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "login Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Requests an email verification code for a password reset. On success it keeps the returned
	 * userId, clears verifyCode and starts the countdown on verifyActivity; the code the user then
	 * enters must be put into verifyCode before newPassword is called. A reply without userId
	 * throws into the catch before the countdown starts.
	 */
	public static void getCode(final Context context, String email, final GetVerifyCodeActivity verifyActivity){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("email", email);
		FendaRaPlatform.Log(context,params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_VERIFY), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
			        	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				userId = json.getString("userId");
			 				verifyCode = "";
			 				LoginNewUserActivity.floatinit ="";
			 				FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKVerificationCodeSentSuccessfullyPleaseChectIt));
			 				verifyActivity.countDown();
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "getCode Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Phone variant of getCode: sends type phone, the phone, the country code and encrypt false,
	 * and handles the reply in the same way.
	 */
	public static void getCodeP(final Context context, String phone, String locale, final GetVerifyCodeByPActivity verifyActivity){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("type", "phone");
		params.put("phone", phone);
		params.put("countryCode", locale);
		params.put("encrypt", "false");
		FendaRaPlatform.Log(context,params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_VERIFYPHONE), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
			     	 handler.sendEmptyMessage(1);
		             try {
			        	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				userId = json.getString("userId");
			 				verifyCode = "";
			 				LoginNewUserActivity.floatinit ="";
			 				FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKVerificationCodeSentSuccessfullyPleaseChectIt));
			 				verifyActivity.countDown();
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "getCode Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Resets the password using the email stored in GetVerifyCodeActivity.forgotEmail, the given
	 * userId, the static verifyCode and the encrypted new password; a failed encryption sends an
	 * empty password. Success clears verifyCode and the stored data, marks the platform logged
	 * out, opens the new-user screen and finishes the current activity, which must be an Activity.
	 */
	public static void newPassword(final Context context, String userId, String password){
		mContext = context;
		handler.sendEmptyMessage(0);
		String mPassword;
		try {
			mPassword = SimpleCrypto.getInstance().encrypt(password);
		} catch (Exception e) {
			mPassword = "";
		}
        RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("email", GetVerifyCodeActivity.forgotEmail);
		params.put("userId", userId);
		params.put("verifyCode", verifyCode);
		params.put("newpassword", mPassword);
		FendaRaPlatform.Log(context,params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_RESETPW), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
     				 handler.sendEmptyMessage(1);
		             try {
			        	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				verifyCode = "";
			 				FendaRaGeneraryUsing.cleanData(context);
							Activity activity = (Activity) context;
							activity.startActivity(new Intent(activity,
									LoginNewUserActivity.class));
							LoginNewUserActivity.floatinit = "";
							FendaRaPlatform.setLogin(false);
							FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKResetPasswordSuccessfully));
							activity.finish();
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "newPassword Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Phone variant of newPassword: takes the phone from GetVerifyCodeByPActivity.forgotPhone,
	 * adds type phone, countryCode and encrypt false, and on success goes through the same logout
	 * steps.
	 */
	public static void newPasswordPhone(final Context context, String userId, String password, String countryCode){
		mContext = context;
		handler.sendEmptyMessage(0);
		String mPassword;
		try {
			mPassword = SimpleCrypto.getInstance().encrypt(password);
		} catch (Exception e) {
			mPassword = "";
		}
        RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("type", "phone");
		params.put("phone", GetVerifyCodeByPActivity.forgotPhone);
		params.put("userId", userId);
		params.put("verifyCode", verifyCode);
		params.put("countryCode", countryCode);
		params.put("encrypt", "false");
		params.put("newpassword", mPassword);
		FendaRaPlatform.Log(context,params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_RESETPWPHONE), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
     				 handler.sendEmptyMessage(1);
		             try {
			        	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				verifyCode = "";
			 				FendaRaGeneraryUsing.cleanData(context);
							Activity activity = (Activity) context;
							activity.startActivity(new Intent(activity,
									LoginNewUserActivity.class));
							LoginNewUserActivity.floatinit = "";
							FendaRaPlatform.setLogin(false);
							FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKResetPasswordSuccessfully));
							activity.finish();
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "newPasswordPhone Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Signs in or registers with a third-party identity. The identity is passed to
	 * saveCurrentThirdPartInfo on every HTTP success, before errorCode is read, so a rejected
	 * reply also reaches it. On "0" the account is saved, the activity finished, and either the
	 * register or the login log and events sent.
	 */
	public static void ThirdVerification(final Context context, final String thirdPartyUid,
			final String thirdPartyToken, final String thirdPartyName,
			final String thirdPartyGender, final String channel, final String thirdPartyUidForApp ){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
        params.put("appid", FendaRaPlatform.App_ID);
        params.put("channel", channel);
		params.put("thirdPartyUid", thirdPartyUid);
		params.put("thirdPartyToken", thirdPartyToken);
		params.put("thirdPartyName", thirdPartyName);
		params.put("thirdPartyGender", thirdPartyGender);
		params.put("thirdPartyUidForApp", thirdPartyUidForApp);
		params.put("invitationFrom", FendaRaGeneraryUsing.getRequestID(context));
		params.put("uuid", uUid);
		params.put("mac", getMAC(context));
		FendaRaPlatform.Log(context, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_THIRDPARTYREG), params, new AsyncHttpResponseHandler() {
        public void onSuccess(String content) {
            super.onSuccess(content);
            // Runs before parsing, so even a body that is not valid JSON has its identity saved.
            saveCurrentThirdPartInfo(context, channel, thirdPartyUid, thirdPartyToken, thirdPartyName, thirdPartyGender, thirdPartyUidForApp);
    		FendaRaPlatform.Log(context, content);
    		handler.sendEmptyMessage(1);
            try {
            	JSONObject json = new JSONObject(content);
	 			String errorCode = json.getString("errorCode");
	 			loginError = json.getString("errorMessage");
	 			if("0".equals(errorCode)){
	 				String email = json.getString("email");
	 				// An empty email saves the account as a guest; isThirdLogin is true and the
	 				// login way is empty. A reply without email throws into the catch and saves
	 				// nothing.
	 				saveLoginResult(context,json, "",email.equals(""), true,"");
	 				String isNewUser = json.getString("isNewUser");
	 				((Activity) context).finish();
	 				// isNewUser "1" sends the register log and registration events; any other
	 				// value sends the login log, only when needSendLog allows it, and the login
	 				// events.
	 				if(isNewUser.equals("1")){
		 				Log.u(prepareLogBean(context,"register"),context.getFilesDir().getAbsolutePath());
		 				if(appsflyerEventEnable){
		 					Map<String, Object> eventValue = new HashMap<String, Object>();
		 					eventValue.put("af_registration_method", "AndroidClient");
	 						AppsFlyerLib.getInstance().trackEvent(context,
	 								"af_complete_registration", eventValue);
		 				}
		 				if (facebookEventEnable) {
		 						AppEventsLogger logger = AppEventsLogger.newLogger(context);
		 						logger.logEvent("EVENT_QUICKSTART");
		 					}
	 				}else{
	 					if (FendaRaGeneraryUsing.needSendLog(context))
						Log.u(prepareLogBean(context,"loginSuccess"),context.getFilesDir().getAbsolutePath());
	 					if(appsflyerEventEnable){
			 				Map<String, Object> eventValue = new HashMap<String, Object>();
							eventValue.put("af_content_id", FendaRaGeneraryUsing.getLastLoginUid(context));
							AppsFlyerLib.getInstance().trackEvent(context,
									"af_login", eventValue);
							}
						if (facebookEventEnable) {
							AppEventsLogger logger = AppEventsLogger.newLogger(context);
							logger.logEvent("EVENT_LOGIN");
							
						}
	 				}
	 			}else{
	 				FendaRaGeneraryUsing.showToast(context, loginError);
	 			}
            }catch (Exception e) {
            	Log.e(tag, "ThirdVerification Error");
			}
        }
        @Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			handler.sendEmptyMessage(1);
			FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
		}
        
		 });
	}

	
	/**
	 * Links a third-party identity to the account given by userId and token. On success it
	 * rebuilds bindResult, stores invitation data, records the bound channels, saves the user as
	 * logged in, shows a toast and sends message 5 to refreshHand.
	 */
	public static void BindVerification(final Context context, String userId, String token, 
			final String thirdPartyUid, final String thirdPartyToken, final String thirdPartyName,
			final String thirdPartyGender, final String channel, final String thirdPartyUidForApp, final Handler refreshHand){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
        params.put("appid", FendaRaPlatform.App_ID);
		params.put("channel", channel);
		params.put("userId", userId);
		params.put("token", token);
		params.put("thirdPartyUid", thirdPartyUid);
		params.put("thirdPartyToken", thirdPartyToken);
		params.put("thirdPartyName", thirdPartyName);
		params.put("thirdPartyGender", thirdPartyGender);
		params.put("thirdPartyUidForApp", thirdPartyUidForApp);
		params.put("invitationFrom", FendaRaGeneraryUsing.getRequestID(context));
		FendaRaPlatform.Log(context, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_BINDTHIRDPARTY), params, new AsyncHttpResponseHandler() {
        public void onSuccess(String content) {
            super.onSuccess(content);	
            FendaRaPlatform.Log(context, content);
    		handler.sendEmptyMessage(1);
            try {
            	JSONObject json = new JSONObject(content);
	 			String errorCode = json.getString("errorCode");
	 			bindError = json.getString("errorMessage");
	 			if("0".equals(errorCode)){
	 				bindResult = new BindResult();
	 				bindResult.setUserId(json.getString("userId"));
	 				bindResult.setEmail(json.getString("email"));
	 				bindResult.setNickname(json.getString("nickname"));
	 				bindResult.setSign(json.getString("sign"));
	 				bindResult.setToken(json.getString("token"));
	 				bindResult.setTokenExpire(json.getString("tokenExpire"));
	 				bindResult.setThird(json.getString("third"));
	 				// Null or missing invitation fields are stored as empty strings instead of
	 				// throwing.
	 				FendaRaGeneraryUsing.setInviteFromUid(context, json.isNull("invitationFromUid")?"": json.getString("invitationFromUid"));
	 				FendaRaGeneraryUsing.setInviteFromPlatId(context, json.isNull("invitationFromPlatformId")? "" :json.getString("invitationFromPlatformId"));
	 				ArrayList<String> thirdPartyList = new ArrayList<String>();
					// thirdPartyBind becomes true only when third parses as a JSON object; if it
					// does not, the catch leaves the flag false and the list empty.
					Boolean thirdPartyBind = false;
					try {
						JSONObject thirdObject = json.getJSONObject("third");
						// Channel 100000 is recorded as fb, sets the Facebook flag on loginResult
						// when one exists and stores its thirdparty_uid; 100001 and 100002 are
						// recorded as gp and tw.
						if(thirdObject.has("100000")){
        					thirdPartyList.add("fb");
        					if (loginResult != null) loginResult.setBindFB(true);
        					JSONObject fbUserDataObject = thirdObject.getJSONObject("100000");
	  						FendaRaGeneraryUsing.setBindFB(context, true);
	  						FendaRaGeneraryUsing.setFBID(context, fbUserDataObject.getString("thirdparty_uid"));
	  										}
						if(thirdObject.has("100001")){
							thirdPartyList.add("gp");
							FendaRaGeneraryUsing.setBindGP(context, true);
						}
						if(thirdObject.has("100002")){
							thirdPartyList.add("tw");
							FendaRaGeneraryUsing.setBindTW(context, true);
						}	
						thirdPartyBind = true;
					} catch (Exception e) {
					}
					FendaRaPlatform.setLogin(true);
					// The saved user name is the email, or the nickname when the email is empty;
					// the stored last password is kept as it was.
					FendaRaGeneraryUsing.saveLoginUser(context, json.getString("email").equals("")?json.getString("nickname"):json.getString("email"), json.getString("userId"),
							thirdPartyBind, thirdPartyList, FendaRaGeneraryUsing.getLastLoginPassword(context), json.getString("token"), json.getString("sign"), json.optString("emailVerified").equals("1"),json.optString("phone"),json.optString("phoneVerified").equals("1"));
	 				FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKCongratsSuccessfullyBind));
	 				LoginNewUserActivity.floatinit = "";
					refreshHand.sendEmptyMessage(5);
	 			}else{
	 				FendaRaGeneraryUsing.showToast(context, bindError);
	 				// A rejected reply's data field is searched as text for channel ids, so
	 				// "100000,100001" matches both. 100000 logs out the Facebook session when the
	 				// SDK is initialized, and 100001 clears mEmail on both login screens. A reply
	 				// without data throws into the catch after the toast.
	 				String loginWay = json.getString("data");
	 				if(loginWay.indexOf("100000")>=0){
	 					if(FacebookSdk.isInitialized()){
						LoginManager.getInstance().logOut();
	 					}	
	 				}
	 				if(loginWay.indexOf("100001")>=0){
	 					LoginGuestActivity.mEmail = null;
						LoginUserActivity.mEmail = null;
	 				}
	 			}
            }catch (Exception e) {
            	Log.e(tag, "BindVerification Error");
			}
        }
        @Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			handler.sendEmptyMessage(1);
			FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
		}
        
		 });
	}
	
	/**
	 * Attaches an email and password to the current account. On success the account is saved as
	 * logged in and non-guest with the encrypted password, and email becomes the login way. Then
	 * exactly one follow-up runs: the pending payment when payRequest is given, else the
	 * confirmation screen when sendEmail is true, else doLogin. The current activity is finished
	 * in each case.
	 */
	public static void BindOfficialAccount(final Context context, String userId, String token, String email, String password, final boolean sendEmail, final PayRequest payRequest){
		mContext = context;
		handler.sendEmptyMessage(0);
		String mPassword;
		try {
			mPassword = SimpleCrypto.getInstance().encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
			mPassword = "";
		}
        RequestParams params = new RequestParams();
        params.put("appid", FendaRaPlatform.App_ID);
        params.put("userId", userId);
        params.put("token", token);
        params.put("email", email);
        params.put("password", mPassword);
        // sendEmail true sends verify as "need"; false sends it empty.
        params.put("verify", sendEmail?"need":"");
        // serverId is read from FendaRaGeneraryUsing storage, not passed in.
        params.put("serverId", FendaRaGeneraryUsing.getServerId(context));
        FendaRaPlatform.Log(context, params.toString());
        final String tmppassword = mPassword;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_BIND), params, new AsyncHttpResponseHandler() {
        public void onSuccess(String content) {
            super.onSuccess(content);	
            FendaRaPlatform.Log(context, content);
    		 handler.sendEmptyMessage(1);
            try {
            	JSONObject json = new JSONObject(content);
	 			String errorCode = json.getString("errorCode");
	 			bindError = json.getString("errorMessage");
	 			if("0".equals(errorCode)){
	 				bindResult = new BindResult();
	 				bindResult.setUserId(json.getString("userId"));
	 				bindResult.setEmail(json.getString("email"));
	 				bindResult.setNickname(json.getString("nickname"));
	 				bindResult.setSign(json.getString("sign"));
	 				bindResult.setToken(json.getString("token"));
	 				bindResult.setTokenExpire(json.getString("tokenExpire"));
	 				bindResult.setThird(json.getString("third"));
	 				ArrayList<String> thirdPartyList = new ArrayList<String>();
					Boolean thirdPartyBind = false;
					try {
						JSONObject thirdObject = json.getJSONObject("third");
						if(thirdObject.has("100000")){
        					thirdPartyList.add("fb");
        					if (loginResult != null) loginResult.setBindFB(true);
        					JSONObject fbUserDataObject = thirdObject.getJSONObject("100000");
									System.out.println(fbUserDataObject.getString("thirdparty_uid"));
	  						FendaRaGeneraryUsing.setBindFB(context, true);
	  						FendaRaGeneraryUsing.setFBID(context, fbUserDataObject.getString("thirdparty_uid"));
	  										}
						if(thirdObject.has("100001")){
							thirdPartyList.add("gp");
							FendaRaGeneraryUsing.setBindGP(context, true);
						}
						if(thirdObject.has("100002")){
							thirdPartyList.add("tw");
							FendaRaGeneraryUsing.setBindTW(context, true);
						}	
						thirdPartyBind = false;
					} catch (Exception e) {
					}
					FendaRaPlatform.setLogin(true);
					FendaRaGeneraryUsing.setGuestFlag(context, false);
					FendaRaGeneraryUsing.saveLoginUser(context, json.getString("email"), json.getString("userId"),
							thirdPartyBind, thirdPartyList, tmppassword, json.getString("token"), json.getString("sign"), json.optString("emailVerified").equals("1"),json.optString("phone"),json.optString("phoneVerified").equals("1"));
					FendaRaGeneraryUsing.setLoginWay(context, "email");
	 				FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKCongratsSuccessfullyBind));
	 				LoginNewUserActivity.floatinit = "";
	 				// Order matters: a pending payRequest wins even when sendEmail is true, so the
	 				// confirmation screen is skipped in that case.
	 				if(payRequest!=null){
	 					FendaRaManager.pay(context,payRequest);
	 				}else if(sendEmail){
	 					// sendEmailCallback is told first, then the confirmation screen opens with
	 					// from set to bind.
	 					FendaRaPlatform.sendEmailCallback.onSuccess("send success");
	 					Intent sendIntent = new Intent(context,VerifyEmailConfirmActivity.class);
	 					sendIntent.putExtra("from", "bind");
	 					context.startActivity(sendIntent);
	 				}else{
	 					doLogin(context);
	 				}
	 				((Activity) context).finish();
	 			}else{
	 				FendaRaGeneraryUsing.showToast(context, bindError);
	 			}
            }catch (Exception e) {
            	Log.e(tag, "BindOfficialAccount Error");
			}
        }
        @Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			handler.sendEmptyMessage(1);
			FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
		}
        
		 });
		
	}
	
	/**
	 * Phone variant of BindOfficialAccount: sends type phone, the phone, countryCode and encrypt
	 * false. On success it records phone as the login way and stores locale, then runs the same
	 * three-way follow-up and finishes the activity.
	 */
	public static void BindPhone(final Context context, String userId, String token, String tel, final String locale, String password, final boolean sendEmail, final PayRequest payRequest){
		mContext = context;
		handler.sendEmptyMessage(0);
		String mPassword;
		try {
			mPassword = SimpleCrypto.getInstance().encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
			mPassword = "";
		}
        RequestParams params = new RequestParams();
        params.put("appid", FendaRaPlatform.App_ID);
        params.put("userId", userId);
        params.put("token", token);
        params.put("type", "phone");	
        params.put("phone", tel);
        params.put("countryCode", locale);
        params.put("password", mPassword);
        params.put("encrypt", "false");
        FendaRaPlatform.Log(context, params.toString());
        final String tmppassword = mPassword;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_BINDPHONE), params, new AsyncHttpResponseHandler() {
        public void onSuccess(String content) {
            super.onSuccess(content);	
            FendaRaPlatform.Log(context, content);
    		 handler.sendEmptyMessage(1);
            try {
            	JSONObject json = new JSONObject(content);
	 			String errorCode = json.getString("errorCode");
	 			bindError = json.getString("errorMessage");
	 			if("0".equals(errorCode)){
	 				bindResult = new BindResult();
	 				bindResult.setUserId(json.getString("userId"));
	 				bindResult.setEmail(json.getString("email"));
	 				bindResult.setNickname(json.getString("nickname"));
	 				bindResult.setSign(json.getString("sign"));
	 				bindResult.setToken(json.getString("token"));
	 				bindResult.setTokenExpire(json.getString("tokenExpire"));
	 				bindResult.setThird(json.getString("third"));
	 				ArrayList<String> thirdPartyList = new ArrayList<String>();
					Boolean thirdPartyBind = false;
					try {
						JSONObject thirdObject = json.getJSONObject("third");
						if(thirdObject.has("100000")){
        					thirdPartyList.add("fb");
        					if (loginResult != null) loginResult.setBindFB(true);
        					JSONObject fbUserDataObject = thirdObject.getJSONObject("100000");
									System.out.println(fbUserDataObject.getString("thirdparty_uid"));
	  						FendaRaGeneraryUsing.setBindFB(context, true);
	  						FendaRaGeneraryUsing.setFBID(context, fbUserDataObject.getString("thirdparty_uid"));
	  										}
						if(thirdObject.has("100001")){
							thirdPartyList.add("gp");
							FendaRaGeneraryUsing.setBindGP(context, true);
						}
						if(thirdObject.has("100002")){
							thirdPartyList.add("tw");
							FendaRaGeneraryUsing.setBindTW(context, true);
						}	
						thirdPartyBind = false;
					} catch (Exception e) {
					}
					FendaRaPlatform.setLogin(true);
					FendaRaGeneraryUsing.setGuestFlag(context, false);
					FendaRaGeneraryUsing.saveLoginUser(context, json.getString("email"), json.getString("userId"),
							thirdPartyBind, thirdPartyList, tmppassword, json.getString("token"), json.getString("sign"), json.optString("emailVerified").equals("1"),json.optString("phone"),json.optString("phoneVerified").equals("1"));
					FendaRaGeneraryUsing.setLoginWay(context, "phone");
					FendaRaGeneraryUsing.setPhoneLocale(context, locale);
	 				FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKCongratsSuccessfullyBind));
	 				LoginNewUserActivity.floatinit="";
	 				if(payRequest!=null){
	 					FendaRaManager.pay(context,payRequest);
	 				}else if(sendEmail){
	 					FendaRaPlatform.sendEmailCallback.onSuccess("send success");
	 					Intent sendIntent = new Intent(context,VerifyEmailConfirmActivity.class);
	 					sendIntent.putExtra("from", "bind");
	 					context.startActivity(sendIntent);
	 				}else{
	 					doLogin(context);
	 				}
	 				((Activity) context).finish();
	 			}else{
	 				FendaRaGeneraryUsing.showToast(context, bindError);
	 			}
            }catch (Exception e) {
            	Log.e(tag, "BindOfficialAccount Error");
			}
        }
        @Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			handler.sendEmptyMessage(1);
			FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
		}
        
		 });
		
	}
	
	/**
	 * Binds an email or phone without a password. Success saves the account as non-guest with the
	 * previous stored password, always calls doLogin and finishes the activity.
	 */
	public static void BindNoPw(final Context context, String userId, String token, String tel, String countrycode, String email, String type){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
        params.put("appid", FendaRaPlatform.App_ID);
        params.put("userId", userId);
        params.put("token", token);
        params.put("type", type);
        // type decides the fields: "phone" sends phone and countryCode, any other value sends
        // email, and a null type throws before any request is made.
        if(type.equals("phone")){
        	params.put("phone", tel);
        	params.put("countryCode", countrycode);
        }else{
        	params.put("email", email);
        }	
        params.put("encrypt", "false");
        FendaRaPlatform.Log(context, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_BINDNOPW), params, new AsyncHttpResponseHandler() {
        public void onSuccess(String content) {
            super.onSuccess(content);	
            FendaRaPlatform.Log(context, content);
    		 handler.sendEmptyMessage(1);
            try {
            	JSONObject json = new JSONObject(content);
	 			String errorCode = json.getString("errorCode");
	 			bindError = json.getString("errorMessage");
	 			if("0".equals(errorCode)){
	 				bindResult = new BindResult();
	 				bindResult.setUserId(json.getString("userId"));
	 				bindResult.setEmail(json.getString("email"));
	 				bindResult.setNickname(json.getString("nickname"));
	 				bindResult.setSign(json.getString("sign"));
	 				bindResult.setToken(json.getString("token"));
	 				bindResult.setTokenExpire(json.getString("tokenExpire"));
	 				bindResult.setThird(json.getString("third"));
	 				ArrayList<String> thirdPartyList = new ArrayList<String>();
					Boolean thirdPartyBind = false;
					try {
						JSONObject thirdObject = json.getJSONObject("third");
						if(thirdObject.has("100000")){
        					thirdPartyList.add("fb");
        					if (loginResult != null) loginResult.setBindFB(true);
        					JSONObject fbUserDataObject = thirdObject.getJSONObject("100000");
									System.out.println(fbUserDataObject.getString("thirdparty_uid"));
	  						FendaRaGeneraryUsing.setBindFB(context, true);
	  						FendaRaGeneraryUsing.setFBID(context, fbUserDataObject.getString("thirdparty_uid"));
	  										}
						if(thirdObject.has("100001")){
							thirdPartyList.add("gp");
							FendaRaGeneraryUsing.setBindGP(context, true);
						}
						if(thirdObject.has("100002")){
							thirdPartyList.add("tw");
							FendaRaGeneraryUsing.setBindTW(context, true);
						}	
						thirdPartyBind = false;
					} catch (Exception e) {
					}
					FendaRaPlatform.setLogin(true);
					FendaRaGeneraryUsing.setGuestFlag(context, false);
					FendaRaGeneraryUsing.saveLoginUser(context, json.getString("email"), json.getString("userId"),
							thirdPartyBind, thirdPartyList, FendaRaGeneraryUsing.getLastLoginPassword(context), json.getString("token"), json.getString("sign"), json.optString("emailVerified").equals("1"),json.optString("phone"),json.optString("phoneVerified").equals("1"));
	 				FendaRaGeneraryUsing.showToast(context, context.getString(R.string.OTKCongratsSuccessfullyBind));
	 				LoginNewUserActivity.floatinit = "";
	 				doLogin(context);
	 				((Activity) context).finish();
	 			}else{
	 				FendaRaGeneraryUsing.showToast(context, bindError);
	 			}
            }catch (Exception e) {
            	Log.e(tag, "BindOfficialAccount Error");
			}
        }
        @Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			handler.sendEmptyMessage(1);
			FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
		}
        
		 });
	}
	
	/**
	 * Logs in with a saved userId and token. Success goes through saveLoginResult with guestFlag
	 * and isThirdLogin both true and no password, then finishes the activity; unlike the other
	 * logins it sends no log or events.
	 */
	public static void quicklogin(final Context context, String userId, String token){
		mContext = context;
		handler.sendEmptyMessage(0);
        RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("userId", userId);
		params.put("token", token);
        FendaRaPlatform.Log(context, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_QUICKLOGIN), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
		            	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			loginError = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				saveLoginResult(context,json, "",true,true,"");
			 				LoginNewUserActivity.floatinit = "";
			 				((Activity) context).finish();
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, loginError);
			 			}
		             }catch (Exception e) {
		            	Log.e(tag, "quicklogin Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
/**
 * Changes the password for userid and token. Both passwords are encrypted first: if the old one
 * fails both are sent empty, and if only the new one fails it alone is empty. On success the
 * Password and Token preferences are updated and the activity finished.
 */
public static void revisePassword(final Context context,final String userid,final String token, String old_password, final String new_password){
		
		mContext = context;
		handler.sendEmptyMessage(0);
		
		String oldpw = "";
		String newpw = "";
		try {
			oldpw = SimpleCrypto.getInstance().encrypt(old_password);
			newpw = SimpleCrypto.getInstance().encrypt(new_password);
		} catch (Exception e) {
			Log.e(tag, "revisePassword encrypt Error");
		}
		
		RequestParams params = new RequestParams();
		params.put("appid", FendaRaPlatform.App_ID);
		params.put("userId", userid);
		params.put("token", token);
		params.put("oldpassword", oldpw);
		params.put("newpassword", newpw);
		FendaRaPlatform.Log(context,params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_CHANGEPASSWORD), params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(context, content);
		     		 handler.sendEmptyMessage(1);
		             try {
			        	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				// newpw is assigned inside a try, so the anonymous callback cannot
			 				// capture it; the new password is encrypted again from the final
			 				// new_password.
			 				SharedPreferenceUtil.setPrefString(context, "Password", SimpleCrypto.getInstance().encrypt(new_password));
			 				SharedPreferenceUtil.setPrefString(context, "Token", json.getString("token"));
			 				FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.pwdmodsuccess));
			 				((Activity) context).finish();
			 			}else{
			 				FendaRaGeneraryUsing.showToast(context, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 Log.e(tag, "revisePassword Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(context, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
}
	
	/**
	 * Registers a payment order: the prepared params string goes in the single field p. On success
	 * the raw reply and the goods fields of info go to PaymentCenterH5Activity. The mContext
	 * parameter shadows the static field, so the field is named as FendaRaApi.mContext. Inside the
	 * callback it holds whatever context the latest request set.
	 */
	public static void regOrder(final Context mContext, String params, final PayRequest info){
		FendaRaApi.mContext = mContext;
		handler.sendEmptyMessage(0);
        RequestParams param = new RequestParams();
		param.put("p", params);
		// Read before the request, so the name sent to the payment screen is the one info held at
		// call time.
		final String goodsName = info.getGoodsName();
		FendaRaPlatform.Log(mContext, prepareUrl(Constants.URL_PAY_REGORDER)+param.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(prepareUrl(Constants.URL_PAY_REGORDER), param, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		             FendaRaPlatform.Log(FendaRaApi.mContext, content);
		             handler.sendEmptyMessage(1);
		             try {
			        	JSONObject json = new JSONObject(content);
			 			String errorCode = json.getString("errorCode");
			 			String errorMessage = json.getString("errorMessage");
			 			if("0".equals(errorCode)){
			 				handler.sendEmptyMessage(1);
							Intent intent = new Intent(FendaRaApi.mContext,
									PaymentCenterH5Activity.class);
							intent.putExtra("jsonString", content);
							intent.putExtra("goodsName", goodsName);
							intent.putExtra("goodsAmount", info.getGoodsAmount());
							intent.putExtra("gameGoodsId", info.getGameGoodsId());
							intent.putExtra("goodsNum", info.getGoodsNum());
							intent.putExtra("goodsPrice", info.getGoodsPrice());
							FendaRaApi.mContext.startActivity(intent);
			 			}else{
			 				FendaRaGeneraryUsing.showToast(FendaRaApi.mContext, errorMessage);
			 			}
		             }catch (Exception e) {
		            	 e.printStackTrace();
		            	 Log.e(tag, "regOrder Error");
					}
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					handler.sendEmptyMessage(1);
					FendaRaGeneraryUsing.showToast(FendaRaApi.mContext, FendaRaApi.mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	
	/**
	 * Records a level step for the stored uid with the game, channel, server and character. No
	 * dialog is shown and the success body is ignored; the constant URL is used as is, so no lang
	 * parameter is added. A failure shows the network toast on mContext.
	 */
	public static void level(Context context,final String step,final int level,final String serverId,final String character){
		FendaRaApi.mContext = context;
        RequestParams params = new RequestParams();
        params.put("uid", FendaRaGeneraryUsing.getLastLoginUid(mContext));
		params.put("gameId", FendaRaPlatform.App_ID);
		params.put("channelId", channelId);
		params.put("step", step);
		params.put("level", level+"");
		params.put("serverId", serverId);
		params.put("character", character);
		FendaRaPlatform.Log(context, params.toString());
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.URL_RECORDLEVEL, params, new AsyncHttpResponseHandler() {
		         public void onSuccess(String content) {
		             super.onSuccess(content);
		         }
		         @Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					FendaRaGeneraryUsing.showToast(mContext, mContext.getString(R.string.Networkconnectionfailure));
				}
		         
		 });
	}
	
	/**
	 * Maps Facebook friend ids to platform uids. The request text is built and encrypted on the
	 * calling thread, then sent on a new thread. callback.onSuccess runs on that thread with a
	 * JSON string, errorCode 1 when no usable reply came back, 0 otherwise.
	 */
	public static void friendList(final Context context, final String uidinfo, final Map friendsById,final FendaRaPlatform.IRequestResult callback){
		// With App_ID 123 and uidinfo "a","b" (quotes included) this builds
		// {"appId":123,"friendData":{"100000":["a","b"]}}; App_ID is inserted without quotes, and
		// uidinfo must already be comma-separated JSON values.
		String sendJson = "{\"appId\":"+FendaRaPlatform.App_ID+",\"friendData\":{\"100000\":[" + uidinfo + "]}}";
		try {
			// Encryption runs before the thread starts; if it throws, the outer catch only prints
			// the error, no request is sent and the callback is never called.
			final String sendData = SimpleCrypto.getInstance().encrypt(sendJson);
			new Thread(){
				public void run () {
					JSONObject response = uploadfriendList(sendData,Constants.URL_FRIEND);
					System.out.println(response);
					if(response==null){
						// No answer from the friend server: errorCode 1, as for an account without Facebook.
						Map<String,Object> failed = new HashMap<String,Object>();
						failed.put("errorCode", 1);
						failed.put("errorMessage", context.getString(R.string.Networkconnectionfailure));
						failed.put("friendList", "");
						callback.onSuccess(new Gson().toJson(failed));
						return;
					}
					if(response!=null){
						try {
							// Each id under key 100000 in the reply is looked up in friendsById,
							// and that Friend receives the matched uid; every id in the reply must
							// therefore be a key of friendsById.
							JSONObject responseBack = response.getJSONObject("friendList");
							Iterator it = responseBack.keys();  
					        while (it.hasNext()) { 
					        	String key = it.next().toString();  
					        	if(key.equals("100000")){
					        		JSONObject uids = new JSONObject(responseBack.getString(key));
					        		Iterator ids = uids.keys();
					        		while (ids.hasNext()) { 
					        			String id =  ids.next().toString();
					    				((Friend)friendsById.get(id)).setUid(uids.getString(id));
					        		}
					        	}
					        }
						} catch (JSONException e) {
							e.printStackTrace();
						}  
					}
					// After mapCheck, every value of friendsById, matched or not, goes into one
					// list under 100000, and the result is serialized with Gson with errorCode 0
					// and an empty message.
					Friend.mapCheck(friendsById);
					List<Friend> flist = new ArrayList<Friend>(); 
			        for (Object item : friendsById.entrySet()) {
			            Map.Entry entry = (Map.Entry) item;
			            flist.add((Friend) entry.getValue());
			        }
					Map<String, List<Friend>> map = new HashMap<String, List<Friend>>();
					map.put("100000", flist);
					Map<String,Object> result = new HashMap<String,Object>();
					result.put("errorCode", 0);
					result.put("errorMessage", "");
					result.put("friendList", map);
					Gson gson = new Gson();
					callback.onSuccess(gson.toJson(result));
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Reports invitation info for the stored uid on channel 100000. The field name ends in [] and
	  * carries the single info string. Error replies are only logged and transport failures are
	  * ignored, so the caller gets no outcome.
	  */
	 public static void invitation(Context context,final String info){
			FendaRaApi.mContext = context;
	        RequestParams params = new RequestParams();
	        params.put("appId", FendaRaPlatform.App_ID);
			params.put("userId", FendaRaGeneraryUsing.getLastLoginUid(mContext));
			params.put("channel", "100000");
			params.put("invitationInfo[]", info);
			FendaRaPlatform.Log(context, params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(prepareUrl(Constants.URL_INVITATION), params, new AsyncHttpResponseHandler() {
			         public void onSuccess(String content) {
			             super.onSuccess(content);
			             FendaRaPlatform.Log(mContext, content);
			             try {
				        	JSONObject json = new JSONObject(content);
				 			String errorCode = json.getString("errorCode");
				 			String errorMessage = json.getString("errorMessage");
				 			if(!"0".equals(errorCode)){
				 				Log.e(tag, "invitation Error："+errorMessage);
				 			}
			             }catch (Exception e) {
			            	 Log.e(tag, "invitation Error");
						}
			         }
			         @Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
			         
			 });
		}
	 
	 /**
	  * Asks the server to send a verification email, using the stored uid and token and the stored
	  * server id. On success it tells sendEmailCallback, opens the confirmation screen with from
	  * set to send and the email, and finishes the activity; error replies show a toast, and
	  * transport failures are silent.
	  */
	 public static void sendVerifyEmail(final Context context, final String email){
			mContext = context;
	        RequestParams params = new RequestParams();
			params.put("appid", FendaRaPlatform.App_ID);
			params.put("userId", FendaRaGeneraryUsing.getLastLoginUid(mContext));
			params.put("email", email);
			params.put("token", FendaRaGeneraryUsing.getLastLoginToken(mContext));
			params.put("serverId", FendaRaGeneraryUsing.getServerId(context));
			FendaRaPlatform.Log(context, params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(prepareUrl(Constants.URL_SENDVERIFYEMAIL), params, new AsyncHttpResponseHandler() {
			         public void onSuccess(String content) {
			             super.onSuccess(content);
			             FendaRaPlatform.Log(mContext, content);
			             try {
				        	JSONObject json = new JSONObject(content);
				 			String errorCode = json.getString("errorCode");
				 			String errorMessage = json.getString("errorMessage");
				 			if("0".equals(errorCode)){
				 				FendaRaPlatform.sendEmailCallback.onSuccess("send success");
				 				Intent sendIntent = new Intent(context,VerifyEmailConfirmActivity.class);
				 				sendIntent.putExtra("from", "send");
				 				sendIntent.putExtra("email", email);
				 				context.startActivity(sendIntent);
				 				((Activity) context).finish();
				 			}else{
				 				FendaRaGeneraryUsing.showToast(context, errorMessage);
				 				Log.e(tag, "sendVerifyEmail Error："+errorMessage);
				 			}
				 			
			             }catch (Exception e) {
			            	 Log.e(tag, "sendVerifyEmail Error");
						}
			         }
			         @Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
			         
			 });
		}
	 
	 /**
	  * Fetches the ad configuration for the current channel and stored uid. On success it passes
	  * extData, which is empty when absent, to AdvManager and stores the time; saveLoginResult
	  * compares that time with the clock to decide when to call this again. Failures are only
	  * logged.
	  */
	 public static void getAdvConfig(final Context context){
			mContext = context;
	        RequestParams params = new RequestParams();
			params.put("appid", FendaRaPlatform.App_ID);
			params.put("channel", channelId);
			params.put("userId", FendaRaGeneraryUsing.getLastLoginUid(mContext));
			FendaRaPlatform.Log(context, params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(prepareUrl(Constants.URL_ADVCONFIG), params, new AsyncHttpResponseHandler() {
			         public void onSuccess(String content) {
			             super.onSuccess(content);
			             FendaRaPlatform.Log(mContext, content);
			             try {
				        	JSONObject json = new JSONObject(content);
				 			String errorCode = json.getString("errorCode");
				 			String errorMessage = json.getString("errorMessage");
				 			if("0".equals(errorCode)){
				 				String extData = json.optString("extData");
				 				AdvManager.processAdvConfig(context, extData);
				 				FendaRaGeneraryUsing.setAdvLastTime(context, System.currentTimeMillis());
				 			}else{
				 				Log.e(tag, "getAdvConfig Error："+errorMessage);
				 			}
			             }catch (Exception e) {
			            	 Log.e(tag, "getAdvConfig Error"+e);
						}
			         }
			         @Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
			         
			 });
		}
	 
	 /**
	  * Posts sendjson as the raw request body with 60-second connect and read timeouts. It returns
	  * the parsed reply only when its errorCode is "0". A null or empty sendjson sends nothing,
	  * and any other errorCode or exception gives null, which friendList reports as a network
	  * failure.
	  */
	 private static JSONObject uploadfriendList(String sendjson,String sendUrl){
		 	JSONObject content = null;
	        try {
	            URL url = new URL(sendUrl);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(60000);
	            conn.setConnectTimeout(60000);
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Charset", "utf-8");  	                           
	            conn.setRequestProperty("connection", "keep-alive");   
	            conn.setRequestProperty("Content-Type", "application/zip");   
	            StringBuffer response = null;
	              
                if (sendjson == null || sendjson.equals("")) {  
                    
                }else{	             
		            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	                // The UTF-8 bytes are copied in 1024-byte chunks; a 2500-byte body goes out as
	                // writes of 1024, 1024 and 452 bytes.
	                InputStream is = new ByteArrayInputStream(sendjson.getBytes("UTF-8"));
	                byte[] databuffer = new byte[1024];
	                int  count =0;
	                while ((count= is.read(databuffer)) != -1) {
	                	dos.write(databuffer, 0, count);
	                }
	                is.close();
	                dos.flush();
	                // getResponseCode sends the request and waits for the status, so the reply
	                // stream below can be read.
	                Log.i(tag, "response code:" + conn.getResponseCode());
		            Log.i(tag, "request success");
		            InputStream inputStream = conn.getInputStream();	              
		            int ss;
		            response = new StringBuffer();
		            while ((ss = inputStream.read()) != -1) {
		                response.append((char) ss);
		            }
		            inputStream.close();
		            dos.close();
		            conn.disconnect();
		            String returnString = response.toString();
		            Log.i(tag,"----response:"+ returnString);
		            JSONObject json = new JSONObject(returnString);
		            String errorCode = json.getString("errorCode");		      
		            if ("0".equals(errorCode)) {
		                content = json;
		            }     
                }
	        } catch (Exception e) {
	        	 Log.e(tag, " error");
	        }
	        return content;
	    }
	
	/**
	 * Builds the serialized event record passed to Log.u. It holds the stored uid, uUid, build
	 * maker, model and OS release, app version and package, channel and game id, country, stored
	 * referrer and AppsFlyer source, a local time in yyyy-MM-dd HH:mm:ss, network name and DPI.
	 */
	public static String prepareLogBean(Context context,String event){
		LogBean info = new LogBean();
		info.setEvent(event);
		String uid = FendaRaGeneraryUsing.getLastLoginUid(context);
		info.setUid(uid);
		info.setUuid(uUid);
		info.setMerchant(android.os.Build.MANUFACTURER);
		info.setModel(android.os.Build.MODEL);
		info.setOsVersion(android.os.Build.VERSION.RELEASE);
		info.setVersionCode(AppUtils.getVersionCode(context));
		info.setVersionName(AppUtils.getVersionName(context));
		info.setPackageName(AppUtils.getPackageName(context));
		info.setChannelId(channelId);
		info.setGameId(FendaRaPlatform.App_ID);
		info.setCountry(DeviceUtil.getCountry(context));
		info.setReferrer(SharedPreferenceUtil.getPrefString(context, "referrer", ""));
		info.setAppsflyersource(SharedPreferenceUtil.getPrefString(context, "AppsFlyerInstallSource", ""));
		info.setTime(DateHelper.convertToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		info.setNetName(DeviceUtil.getNetName(context));
		info.setDpi(DeviceUtil.getDPI(context));
		String androidId = "";
		// The device id prefers the stored adid, then the stored androidid, and falls back to
		// getIMEI, which may return null; the three builders below choose it in the same order.
		if(!SharedPreferenceUtil.getPrefString(context, "adid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "adid", "");
		}else if(!SharedPreferenceUtil.getPrefString(context, "androidid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "androidid", "");
		}else{
			androidId = getIMEI(context);
		}
		info.setAndroidId(androidId);
		return info.toString();
	}
	
	/**
	 * Same record as prepareLogBean, except that the game id is the given gameId instead of
	 * App_ID.
	 */
	public static String prepareLogBeanByAppId(Context context,String event,String gameId){
		LogBean info = new LogBean();
		info.setEvent(event);
		String uid = FendaRaGeneraryUsing.getLastLoginUid(context);
		info.setUid(uid);
		info.setUuid(uUid);
		info.setMerchant(android.os.Build.MANUFACTURER);
		info.setModel(android.os.Build.MODEL);
		info.setOsVersion(android.os.Build.VERSION.RELEASE);
		info.setVersionCode(AppUtils.getVersionCode(context));
		info.setVersionName(AppUtils.getVersionName(context));
		info.setPackageName(AppUtils.getPackageName(context));
		info.setChannelId(channelId);
		info.setGameId(gameId);
		info.setCountry(DeviceUtil.getCountry(context));
		info.setReferrer(SharedPreferenceUtil.getPrefString(context, "referrer", ""));
		info.setAppsflyersource(SharedPreferenceUtil.getPrefString(context, "AppsFlyerInstallSource", ""));
		info.setTime(DateHelper.convertToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		info.setNetName(DeviceUtil.getNetName(context));
		info.setDpi(DeviceUtil.getDPI(context));
		String androidId = "";
		if(!SharedPreferenceUtil.getPrefString(context, "adid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "adid", "");
		}else if(!SharedPreferenceUtil.getPrefString(context, "androidid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "androidid", "");
		}else{
			androidId = getIMEI(context);
		}
		info.setAndroidId(androidId);
		return info.toString();
	}
	
	/**
	 * Same record as prepareLogBean, except that the referrer and the AppsFlyer source are always
	 * empty.
	 */
	public static String prepareLogBeanNoAD(Context context,String event){
		LogBean info = new LogBean();
		info.setEvent(event);
		String uid = FendaRaGeneraryUsing.getLastLoginUid(context);
		info.setUid(uid);
		info.setUuid(uUid);
		info.setMerchant(android.os.Build.MANUFACTURER);
		info.setModel(android.os.Build.MODEL);
		info.setOsVersion(android.os.Build.VERSION.RELEASE);
		info.setVersionCode(AppUtils.getVersionCode(context));
		info.setVersionName(AppUtils.getVersionName(context));
		info.setPackageName(AppUtils.getPackageName(context));
		info.setChannelId(channelId);
		info.setGameId(FendaRaPlatform.App_ID);
		info.setCountry(DeviceUtil.getCountry(context));
		info.setReferrer("");
		info.setAppsflyersource("");
		info.setTime(DateHelper.convertToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		info.setNetName(DeviceUtil.getNetName(context));
		info.setDpi(DeviceUtil.getDPI(context));
		String androidId = "";
		if(!SharedPreferenceUtil.getPrefString(context, "adid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "adid", "");
		}else if(!SharedPreferenceUtil.getPrefString(context, "androidid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "androidid", "");
		}else{
			androidId = getIMEI(context);
		}
		info.setAndroidId(androidId);
		return info.toString();
	}
	
	/**
	 * Level record with the device and app fields of prepareLogBean, plus the step, level, server
	 * id and character of the event, and the same device id order.
	 */
	protected static String prepareLevelBean(Context context, 
			String step, int level, String serverId, String character,String event) {
		LevelInfo info = new LevelInfo();
		info.setEvent(event);
		info.setUid(FendaRaGeneraryUsing.getLastLoginUid(context));
		info.setUuid(uUid);
		info.setMerchant(android.os.Build.MANUFACTURER);
		info.setModel(android.os.Build.MODEL);
		info.setOsVersion(android.os.Build.VERSION.RELEASE);
		info.setVersionCode(AppUtils.getVersionCode(context));
		info.setVersionName(AppUtils.getVersionName(context));
		info.setPackageName(AppUtils.getPackageName(context));
		info.setChannelId(channelId);
		info.setGameId(FendaRaPlatform.App_ID);
		info.setCountry(DeviceUtil.getCountry(context));
		info.setReferrer(SharedPreferenceUtil.getPrefString(context, "referrer", ""));
		info.setAppsflyersource(SharedPreferenceUtil.getPrefString(context, "AppsFlyerInstallSource", ""));
		info.setTime(DateHelper.convertToString(new Date(),
								"yyyy-MM-dd HH:mm:ss"));
		info.setNetName(DeviceUtil.getNetName(context));
		info.setDpi(DeviceUtil.getDPI(context));
		info.setChannelId(channelId);
		
		info.setStep(step);
		info.setGameLevel(level);
	    info.setServerId(serverId);
		info.setCharacter(character);
		String androidId = "";
		if(!SharedPreferenceUtil.getPrefString(context, "adid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "adid", "");
		}else if(!SharedPreferenceUtil.getPrefString(context, "androidid", "").equals("")){
			androidId = SharedPreferenceUtil.getPrefString(context, "androidid", "");
		}else{
			androidId = getIMEI(context);
		}
		info.setAndroidId(androidId);
		return info.toString();
				
	}

	/**
	 * Returns the map itself, not a copy, so callers see later additions from getThirdparty and
	 * their own changes reach it.
	 */
	public static Map<String, String> getThirdchannels() {
		return thirdchannels;
	}

	/**
	 * Replaces the map; later getThirdparty replies add their entries to the new one.
	 */
	public static void setThirdchannels(Map<String, String> thirdchannels) {
		FendaRaApi.thirdchannels = thirdchannels;
	}
	
	/**
	 * Appends the language of mContext's current locale, for example URL_LOGIN followed by
	 * ?lang=en for an English locale; mContext must be non-null before this is called.
	 */
	public static String prepareUrl(String url){
		return url+"?lang="+mContext.getResources().getConfiguration().locale.getLanguage(); 
	}
	
	/**
	 * Turns AppsFlyer conversion data into an install source string, stores it under
	 * AppsFlyerInstallSource and returns it. A non-organic install gives the bean's string, and
	 * anything else stores and returns an empty string.
	 */
	public static String prepareAppsFlyerSource(Context context, Map<String, String> conversionDataMap){
		AppsFlyerReferrerBean bean = new AppsFlyerReferrerBean();
		String afSource = "";
		for(String attr : conversionDataMap.keySet()){
			if(attr.equalsIgnoreCase("af_status")){
				bean.setAfStatus(conversionDataMap.get(attr));
				// An af_status without the text Non-organic stops the scan at once; the check
				// after the loop then fails too, so the stored source is empty.
				if(conversionDataMap.get(attr).indexOf("Non-organic")<0){
					afSource = "";
					break;
				}
			}else if(attr.equalsIgnoreCase("media_source")){
				bean.setMediaSource(conversionDataMap.get(attr));			
				// Any media source containing Facebook, such as Facebook Ads, switches the site
				// and subject fields below to the ad set and ad ids.
				if(conversionDataMap.get(attr).indexOf("Facebook")>=0){
					bean.setFaceBook(true);
				}
			}else if(attr.equalsIgnoreCase("campaign")){
				bean.setCampaign(conversionDataMap.get(attr));
			}else if(attr.equalsIgnoreCase("adset_id")){
				bean.setAdset_id(conversionDataMap.get(attr));
			}else if(attr.equalsIgnoreCase("ad_id")){
				bean.setAd_id(conversionDataMap.get(attr));
			}else if(attr.equalsIgnoreCase("af_siteid")){
				bean.setAf_siteid(conversionDataMap.get(attr));
			}else if(attr.equalsIgnoreCase("af_sub1")){
				bean.setAf_sub1(conversionDataMap.get(attr));
			}else if(attr.equalsIgnoreCase("click_time")){
				bean.setClickTime(conversionDataMap.get(attr));
			}
		}
		// For af_status Non-organic, media_source Facebook Ads, adset_id A1 and ad_id B2, siteId
		// becomes A1 and subject B2; with another media source, af_siteid and af_sub1 are used. A
		// map without af_status leaves it null and stores an empty source.
		if (bean.getAfStatus() != null && bean.getAfStatus().equalsIgnoreCase("Non-organic")) {
			if(bean.isFaceBook()){
				bean.setSiteId(bean.getAdset_id());
				bean.setSubject(bean.getAd_id());
			}else{
				bean.setSiteId(bean.getAf_siteid());
				bean.setSubject(bean.getAf_sub1());
			}
			afSource = bean.toString();
		}
		SharedPreferenceUtil.setPrefString(context, "AppsFlyerInstallSource", afSource);
		return afSource;
	}

	/**
	 * Shared success path for logins and registrations. Each field defaults to empty, or false for
	 * the verified flags, when its key is null or missing. It builds loginResult, records bound
	 * channels, marks the platform logged in and saves guest flag, user, password, token and login
	 * way. Then it posts message 2. Any exception is logged and stops the remaining steps, so
	 * message 2 is then not sent.
	 */
	private static void saveLoginResult(Context context, JSONObject json, String tmppassword,
			boolean guestFlag, boolean isThirdLogin, String thirdPartyType) {
		// A null reply saves nothing and sends no message, so the login callback is not called.
		if(json==null)return;
		try{
			String userId = json.isNull("userId")?"" : json.getString("userId");
			String emailname = json.isNull("email")?"" : json.getString("email");
			String nickname = json.isNull("nickname")?"" : json.getString("nickname");
			String sign = json.isNull("sign")?"": json.getString("sign");
			String token = json.isNull("token")?"" : json.getString("token");
			String tokenExpire = json.isNull("tokenExpire")?"" : json.getString("tokenExpire");
			String third = json.isNull("third")?"" : json.getString("third");
			String inviteFromUid = json.isNull("invitationFromUid")?"": json.getString("invitationFromUid");
			String inviteFromPlatId = json.isNull("invitationFromPlatformId")? "" :json.getString("invitationFromPlatformId");
			boolean isEmailVerified = json.isNull("emailVerified")?false : json.optString("emailVerified").equals("1");
			String phone = json.isNull("phone")?"" : json.optString("phone");
			boolean isPhoneVerified = json.isNull("phoneVerified")?false : json.optString("phoneVerified").equals("1");
			
			loginResult = new JFLoginResult();
			loginResult.setUserId(userId);
			loginResult.setEmail(emailname);
			loginResult.setNickname(nickname);
			loginResult.setSign(sign);
			loginResult.setToken(token);
			loginResult.setTokenExpire(tokenExpire);
			loginResult.setThird(third);
			loginResult.setInvitationFromUid(inviteFromUid);
			loginResult.setInvitationFromPlatformId(inviteFromPlatId);
			loginResult.setPhone(phone);
			// The stored user name is the email, or the nickname when the email is empty; a reply
			// without nickname then throws into the outer catch.
			String saveUsername = emailname.equals("")?json.getString("nickname"):emailname;
			ArrayList<String> thirdPartyList = new ArrayList<String>();
			try {
				// third is parsed only when present and non-empty; a value that is not a JSON
				// object ends in the inner catch with the list left empty, while the login is
				// still saved.
				if(!json.isNull("third") && json.getString("third").length()>0){
					JSONObject thirdObject = json.getJSONObject("third");
					if(thirdObject.has("100000")){
    					thirdPartyList.add("fb");
    					loginResult.setBindFB(true);
    					JSONObject fbUserDataObject = thirdObject.getJSONObject("100000");
  						FendaRaGeneraryUsing.setBindFB(context, true);
  						FendaRaGeneraryUsing.setFBID(context, fbUserDataObject.getString("thirdparty_uid"));
  					}
					if(thirdObject.has("100001")){
						thirdPartyList.add("gp");
						FendaRaGeneraryUsing.setBindGP(context, true);
					}
					if(thirdObject.has("100002")){
						thirdPartyList.add("tw");
						FendaRaGeneraryUsing.setBindTW(context, true);
					}
				}
			} catch (Exception e) {
			}
			FendaRaPlatform.setLogin(true);
			FendaRaGeneraryUsing.setGuestFlag(context, guestFlag);
			FendaRaGeneraryUsing.saveLoginUser(context, saveUsername, userId, isThirdLogin, 
    				thirdPartyList, tmppassword, token, sign, isEmailVerified, phone, isPhoneVerified);
			FendaRaGeneraryUsing.setLoginWay(context, thirdPartyType);
			// Posted after all saving steps, so the login callback receives the full loginResult
			// and finds the stored user already updated.
			handler.sendEmptyMessage(2);
			// refresh the ad configuration at most every six hours
			long lastTime = FendaRaGeneraryUsing.getAdvLastTime(mContext);
			// Six hours is 1000*60*60*6 = 21,600,000 ms; the time is read through mContext, and
			// the refresh uses this reply's context.
			if((System.currentTimeMillis()-lastTime) > (1000*60*60*6)){
				getAdvConfig(context);
			}
		}catch (Exception e) {
			Log.e(tag, "Method saveLoginResult Error");
		}
	}
	
	/**
	 * Replays ThirdVerification with the values stored under the thc-prefixed preference keys,
	 * each an empty string when missing.
	 */
	public static void enterGameWithThirdPart(Context mContext){
		ThirdVerification(mContext,SharedPreferenceUtil.getPrefString(mContext, "thcthirdPartyUid",""),
				SharedPreferenceUtil.getPrefString(mContext, "thcthirdPartyToken",""),SharedPreferenceUtil.getPrefString(mContext, "thcthirdPartyName",""),
				SharedPreferenceUtil.getPrefString(mContext, "thcthirdPartyGender",""),SharedPreferenceUtil.getPrefString(mContext, "thcchannel",""),
				SharedPreferenceUtil.getPrefString(mContext, "thcthirdPartyUidForApp",""));
	}
	
	/**
	 * Passes the identity unchanged to FendaRaGeneraryUsing.saveCurrentThirdPart;
	 * ThirdVerification calls it on every HTTP success.
	 */
	private static void saveCurrentThirdPartInfo(Context context,String channel,String thirdPartyUid, String thirdPartyToken,
			String thirdPartyName, String thirdPartyGender, String thirdPartyUidForApp){
		FendaRaGeneraryUsing.saveCurrentThirdPart(context, channel, thirdPartyUid, thirdPartyToken, thirdPartyName, thirdPartyGender, thirdPartyUidForApp);
	}
}
