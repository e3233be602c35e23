/*
 * Acts as the SDK's static front door, reached through getInstance, for lifecycle hooks,
 * initialization, login, payment, level logging, email checks and Facebook friend features. doInit
 * validates the app and channel ids and then either calls FendaRaApi.getInitData or, when the
 * stored config is under 12 hours old, runs initByData directly. initByData copies the config into
 * static fields of FendaRaApi, FendaRaFloatManager, SimpleCrypto and GooglepaymentApi, and sets
 * init as its final step. doLogin waits for init on a background thread, while doPay, recordlevel
 * and loginGame refuse to run until the logined flag is true. Facebook calls that lack a usable
 * token start a temporary login, and its callback reposts the original action through handler
 * using the stored context and callbacks.
 */
package com.fendara.sdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.fendara.sdk.R;
import com.fendara.sdk.activity.BindAccountActivity;
import com.fendara.sdk.activity.VerifyEmailActivity;
import com.fendara.sdk.bean.Friend;
import com.fendara.sdk.bean.FendaRaInitInfo;
import com.fendara.sdk.exception.CrashHandler;
import com.fendara.sdk.listener.FendaRaResultCallback;
import com.fendara.sdk.listener.OnAuthenListener;
import com.fendara.sdk.listener.OnPayResultListener;
import com.fendara.sdk.listener.OnRequestResultListener;
import com.fendara.sdk.log.Log;
import com.fendara.sdk.util.AppUtils;
import com.fendara.sdk.util.DateHelper;
import com.fendara.sdk.util.DensityUtils;
import com.fendara.sdk.util.DeviceUtil;
import com.fendara.sdk.util.GooglepaymentApi;
import com.fendara.sdk.util.IabHelper;
import com.fendara.sdk.util.JFConfigUtil;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.SharedPreferenceUtil;
import com.fendara.sdk.util.SimpleCrypto;
import com.fendara.sdk.widget.FendaRaFloatManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FendaRaPlatform {
    /**
     * Read and written only through getLang and setLang. This default is separate from the
     * "language" preference that doInit applies through initAppLanguage.
     */
    private static String lang = "en";
    private static FendaRaResultCallback mCallback;

    public static String UUid = "";
    /**
     * doInit sets this together with App_ID to the same init app id. The install log in
     * sendInstallLog is built with this field, while getInitData receives App_ID.
     */
    public static String originalAppId = "";
    public static String gameName = "";
    public static String App_ID = "";
    private final static String SDKVERSION = "V2.0.0";
    private final static String TAG = "FendaRaPlatform";
    /**
     * Taken from initInfo in doInit. It selects the test URLs instead of the production ones in
     * initByData and gates the static Log helper. Like the other Boolean flags here it is unboxed
     * in conditions, so its setter must not be given null.
     */
    private static Boolean debug = false;
    /**
     * Set true by initByData as its last step. doLogin, waitInit, onResume, onPause and
     * hideSuspensionBtn all read it.
     */
    private static Boolean init = false;
    private static Boolean showLogo = false;
    private static Boolean forceBindAccount = true;
    /**
     * Cleared by onDestroy and written through setLogin. doPay, recordlevel and loginGame show a
     * toast and return while it is false, and the floating button is only shown while it is true.
     */
    private static Boolean logined = false;
    private static Boolean loginGame = false;
    private static FendaRaPlatform platform;
    public static Boolean showIndexAd = false;
    /**
     * Holds the last context passed to doLogin, friends, or the fallback paths of
     * invitableFBFriends. adHandler, handler, bindFBAccount and the temporary Facebook login
     * callback use whichever context was stored last.
     */
    static Context mContext;
    private static IAuthResult mLoginCallback;

    private IPayResult mPayCallback; // 成功充值回调
    public static IRequestResult initCallback; // 初始化回调
    /**
     * Stored by friends so that handler message 0 can rerun friends with the same callback after a
     * temporary Facebook login.
     */
    static IRequestResult friendsCallback;
    static IRequestResult sendEmailCallback;
    /**
     * Stored by invitableFBFriends only on its fallback paths, so that handler message 5 can rerun
     * it after the temporary login.
     */
    IRequestResult invitableFriendsCallback;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private LoginButton loginButtonfb;
    /**
     * Holds 0 for friends and 5 for invitableFBFriends. After a successful temporary login,
     * facebookCallback sends this value to handler as the message code, and that code picks the
     * action to rerun.
     */
    private static int currentFBAction;
    /**
     * These four fields are filled by the login callback and the token and profile trackers in
     * facebookCallback. bindFBAccount sends them to FendaRaApi.BindVerification, and fbUserId
     * holds the token_for_business value.
     */
    private String fbUserId = "";
    private String fbToken = "";
    private String fbUserAppId = "";
    private String fbUserName = "";
    /**
     * doLogin sets this when showIndexAd is true, so that the login waits until adHandler receives
     * message 0.
     */
    static Boolean waitLogin = false;
    /**
     * Stays null until initByData runs. onActivityResult, inviteFaceBook and the temporary login
     * registration all use this one instance.
     */
    private CallbackManager callbackManager;

    /**
     * Created during static initialization with the no-argument Handler, so it posts to the Looper
     * of the thread that first loads this class. Message 0 resumes a login that doLogin deferred
     * while the index ad was showing, and other codes are ignored.
     */
    public static Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        if (waitLogin) {
                            // The stored context and callback from the deferred doLogin are reused
                            // here. waitLogin is cleared after the call returns.
                            doLogin(mContext, mLoginCallback);
                            waitLogin = false;
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    private FendaRaPlatform() {
    }

    /**
     * Lazily creates the one shared instance. Instance fields such as mPayCallback,
     * callbackManager and the Facebook fields live on it, while most other state is static.
     */
    public static FendaRaPlatform getInstance() {
        synchronized (new Object()) {
            if (platform == null) {
                platform = new FendaRaPlatform();
            }
            return platform;
        }
    }

    /**
     * 悬浮球显示或关闭
     */
    public void onResume(Context context) {
        // The button is shown only after init and login, and it is created when missing or hidden.
        // In every other state, a visible button is hidden. Facebook app activation is reported
        // only after init and when facebookEventEnable is set.
        if (init && isLogined()) {
            if (FendaRaFloatManager.btn_floatView != null && FendaRaFloatManager.btn_floatView.isShown()) {
            } else {
                FendaRaFloatManager.creatFloatView(context);
            }
        } else {
            if (FendaRaFloatManager.btn_floatView != null && FendaRaFloatManager.btn_floatView.isShown()) {
                FendaRaFloatManager.hideFloat();
            }
        }
        if (init && FendaRaApi.facebookEventEnable){
            AppEventsLogger.activateApp(context);
        }
    }

    public void onPause(Context context) {

        // Checks the left panel, then the right panel, then the button, and removes or hides only
        // the first one found showing, so at most one window changes per call.
        if (FendaRaFloatManager.wm != null) {
            if (FendaRaFloatManager.floatViewL != null && FendaRaFloatManager.floatViewL.isShown()) {
                FendaRaFloatManager.removeWindowL(context);
            } else if (FendaRaFloatManager.floatViewR != null && FendaRaFloatManager.floatViewR.isShown()) {
                FendaRaFloatManager.removeWindowR(context);
            } else if (FendaRaFloatManager.btn_floatView != null && FendaRaFloatManager.btn_floatView.isShown()) {
                FendaRaFloatManager.hideFloat();
            }
        } else {
            // When the window manager has not been fetched yet, it is taken from the context
            // first. The removal steps are the same in both branches.
            FendaRaFloatManager.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (FendaRaFloatManager.floatViewL != null && FendaRaFloatManager.floatViewL.isShown()) {
                FendaRaFloatManager.removeWindowL(context);
            } else if (FendaRaFloatManager.floatViewR != null && FendaRaFloatManager.floatViewR.isShown()) {
                FendaRaFloatManager.removeWindowR(context);
            } else if (FendaRaFloatManager.btn_floatView != null && FendaRaFloatManager.btn_floatView.isShown()) {
                FendaRaFloatManager.hideFloat();
            }
        }
        if (init && FendaRaApi.facebookEventEnable){
            AppEventsLogger.deactivateApp(context);
        }

    }

    public void onDestroy(Context context) {
        // Ends the game session and clears the login flag. mHelper is set to null even when
        // dispose throws because an async operation is running, so a later onActivityResult skips
        // billing.
        FendaRaManager.exitGame(context);
        logined = false;
        if (GooglepaymentApi.mHelper != null) {
            try {
                GooglepaymentApi.mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        GooglepaymentApi.mHelper = null;
    }

    /**
     * These three marker interfaces add no methods to the listeners they extend. Games pass them
     * to doLogin, doPay and the request-style calls such as doInit, friends and verifyEmail.
     */
    public interface IAuthResult extends OnAuthenListener {
    }

    public interface IPayResult extends OnPayResultListener {

    }

    public interface IRequestResult extends OnRequestResultListener {

    }

    /**
     * 活动节点回调
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first. Its return value only decides the debug log
        // line, so the Facebook callback manager still receives every result.
        if (GooglepaymentApi.mHelper != null) {
            if (GooglepaymentApi.mHelper.handleActivityResult(
                    requestCode, resultCode, data)) {
                Log.d("onActivityResult", "onActivityResult...");
            }
        }
        // callbackManager is created only in initByData; before it no Facebook call awaits a result.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void doInit(final Context context, final FendaRaInitInfo initInfo,
                       final IRequestResult callback) {
        try {
            // The callback is stored before any check. In this class it is called only by
            // initByData on success, and the early returns below report through a log line or a
            // toast instead.
            FendaRaPlatform.initCallback = callback;
            CrashHandler.getInstance().init(context.getApplicationContext());
            if (initInfo == null || context == null) {
                Log.e(TAG, "Init Param null.");
                return;
            }
            if (initInfo.getAppId() == null
                    || "".equals(initInfo.getAppId())) {
                FendaRaGeneraryUsing.showToast(context, "Init Appid Error");
                return;
            }

            if (initInfo.getChannelId() == null
                    || "".equals(initInfo.getChannelId())) {
                FendaRaGeneraryUsing.showToast(context, "Init Channel ID Error");
                return;
            }

            if (!FendaRaGeneraryUsing.isNetworkAvailable(context)) {

                FendaRaGeneraryUsing.showToast(context, context.getString(R.string.Networkconnectionfailure));
                return;
            }
            // State is written only after every check has passed. The device id and package name
            // are cached on FendaRaApi for later requests.
            debug = initInfo.isDebug();
            App_ID = initInfo.getAppId();
            originalAppId = initInfo.getAppId();
            FendaRaApi.channelId = initInfo.getChannelId();
            FendaRaApi.deviceid = FendaRaApi.getIMEI(context);
            FendaRaApi.packageName = AppUtils.getPackageName(context);
            // On the first launch, when the firstLogin preference is absent or still true, init
            // data is always fetched and the install time is recorded. sendInstallLog clears the
            // flag only after the install log is sent.
            if (isFristLogin(context)) {
                FendaRaApi.getInitData(context, App_ID, debug);
                FendaRaGeneraryUsing.setInstallTime(context, System.currentTimeMillis());

            } else {
                // On later launches the index ad is shown only when today is not the install day.
                // For example, if the app was installed yesterday and launched today, isSameDay is
                // false and showIndexAdv runs.
                if (DateHelper.isSameDay(System.currentTimeMillis(), FendaRaGeneraryUsing.getInstallTime(context)))
                {

                }else {
                    AdvManager.showIndexAdv(context);
                }
                // Config older than 12 hours, which is 43,200,000 ms, is fetched again, and newer
                // config is applied directly by initByData. For example, a fetch 13 hours ago
                // gives 46,800,000 ms, which is greater than the limit, so getInitData runs.
                if (System.currentTimeMillis() - FendaRaGeneraryUsing.getConfigLastTime(context) > 12 * 60 * 60 * 1000) {
                    FendaRaApi.getInitData(context, App_ID, debug);
                } else {

                    initByData(context);
                }
            }
            // Applies the language that changeSdkLan saved. Because changeSdkLan only stores it, a
            // new language takes effect at the next doInit, and an empty value becomes English.
            String language = SharedPreferenceUtil.getPrefString(context, "language", "");
            initAppLanguage(context.getResources(), language);
        } catch (Exception e) {

            Log.ue("Init error.", context.getFilesDir().getAbsolutePath());

        }

    }

    /**
     * Requires an Activity context, because it casts the context to read the launch Intent, and
     * requires initCallback from doInit. When the config is null it returns without calling the
     * callback or setting init, so a pending waitInit gives up after about 60 seconds.
     */
    public void initByData(Context context) {
        JFConfigUtil.getInstance().init(context);
        if (JFConfigUtil.getConfig() == null) {
            System.out.println("----------congif null----------------------");
            return;
        }
        // The Facebook app id from the config is set before sdkInitialize runs. The
        // callbackManager created here is the one that onActivityResult forwards results to.
        FacebookSdk.setApplicationId(JFConfigUtil.getConfig().getFacebookAppID());
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        Activity activity = (Activity) context;
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        // A request_id extra in the launch Intent is saved through setRequestID, while user_id is
        // only printed. A launch without extras only prints a message.
        if (bundle != null) {
            String request_id = bundle.getString("request_id"); // the request ID
            String user_id = bundle.getString("user_id"); // the facebook id
            Log.i("Activity", "requestID: " + request_id);
            if (request_id != null) {
                FendaRaGeneraryUsing.setRequestID(context, request_id);
            }
            if (user_id != null) {
                System.out.println(" userid:" + user_id);
            }
        } else {
            System.out.println("bundle: null");
        }
        // Third-party tracking starts before the rest of the config is read. It reads JFConfigUtil
        // itself for the AppsFlyer key.
        startThirdTraceEvent(context);

        showLogo = JFConfigUtil.getConfig().isShowLogo();// 是否显示logo
        gameName = JFConfigUtil.getConfig().getGameName();
        forceBindAccount = JFConfigUtil.getConfig().isForceBindAcc(); // 登陆成功是否强制绑定账号
        // The config gives the float start position in dp. It is stored in pixels for this
        // screen's density.
        FendaRaFloatManager.initx = DensityUtils.dp2px(context,JFConfigUtil.getConfig().getFloatInitX());
        FendaRaFloatManager.inity = DensityUtils.dp2px(context,JFConfigUtil.getConfig().getFloatInitY());
        // Four endpoints follow the same rule: debug picks the test URL for the account, pay, log
        // and ad endpoints, and otherwise the production URL is used.
        if (debug) {
            FendaRaApi.FENDARA_URL = JFConfigUtil.getConfig().getTestAccUrl();
        } else {
            FendaRaApi.FENDARA_URL = JFConfigUtil.getConfig().getFendaraAccUrl();
        }
        if (debug) {
            FendaRaApi.FENDARA_PayURL = JFConfigUtil.getConfig().getTestPayUrl();
        } else {
            FendaRaApi.FENDARA_PayURL = JFConfigUtil.getConfig().getFendaraPayUrl();
        }
        if (debug) {
            FendaRaApi.FENDARA_LogURL = JFConfigUtil.getConfig().getTestLogUrl();
        } else {
            FendaRaApi.FENDARA_LogURL = JFConfigUtil.getConfig().getFendaraLogUrl();
        }
        if (debug) {
            FendaRaApi.FENDARA_AdvURL = JFConfigUtil.getConfig().getTestAdvUrl();
        } else {
            FendaRaApi.FENDARA_AdvURL = JFConfigUtil.getConfig().getFendaraAdvUrl();
        }
        FendaRaApi.WebSiteUrl =JFConfigUtil.getConfig().getWebSiteUrl();
        FendaRaApi.ForumUrl = JFConfigUtil.getConfig().getForumUrl();
        FendaRaFloatManager.showWebSite = JFConfigUtil.getConfig().isShowwebsite();
        FendaRaFloatManager.showFornm = JFConfigUtil.getConfig().isShowforum();
        FendaRaFloatManager.showRcd = JFConfigUtil.getConfig().isShowrcd();
        // The crypto seed and the billing key exist only after this step, since both come from the
        // config.
        SimpleCrypto.SEED_16_CHARACTER = JFConfigUtil.getConfig().getJoyfunseed();
        GooglepaymentApi.GOOGLE_Key = JFConfigUtil.getConfig().getGoogleKey();
        // The Android ID is written only when the stored preference is empty, so an existing value
        // is never replaced here.
        if ("".equals(SharedPreferenceUtil.getPrefString(context, "androidid", ""))) {
            SharedPreferenceUtil.setPrefString(context, "androidid", DeviceUtil.getAndroidID(context));
        }

        // A stored UUID is reused. Otherwise FendaRaApi.getUuid is asked for one.
        if (!"".equals(FendaRaGeneraryUsing.getUuid(context))) {
            FendaRaApi.uUid = FendaRaGeneraryUsing.getUuid(context);
        } else {
            FendaRaApi.getUuid(context);
        }

        // The install log and the success callback both run before setInit(true), so code run from
        // onSuccess still sees isInit() as false.
        sendInstallLog(context);
        initCallback.onSuccess("init success");
        setInit(true);

    }

    public static void doLogin(final Context mContext,
                               final IAuthResult mLoginCallback) {
        // mContext is stored even when the checks below fail. When this is reached from waitInit,
        // it runs on that background thread, and FendaRaManager.login is called there.
        FendaRaPlatform.mContext = mContext;
        if (mLoginCallback == null || mContext == null) {
            Log.e(TAG, "DoLogin Param null.");
            return;
        }
        if (!isInit()) {
            // Before init, a polling thread calls doLogin again once init is set. The callback is
            // not stored until that retry.
            waitInit(mContext, mLoginCallback);
        } else {
            FendaRaPlatform.mLoginCallback = mLoginCallback;
            // While showIndexAd is true, login is deferred until adHandler gets message 0.
            // Otherwise it goes straight to FendaRaManager.login.
            if (showIndexAd) {
                waitLogin = true;
            } else {
                waitLogin = false;
                FendaRaManager.login(mContext);
            }

        }

    }

    public void doPay(final Context context, final PayRequest request,
                      IPayResult payCallback) {
        // The checks run in order, and the first failure shows a toast and returns without calling
        // payCallback. The login check comes after the request fields. For example, amount 0 with
        // an empty goods id shows only "Amount Error.".
        if (payCallback == null || context == null || request == null) {
            Log.e(TAG, "DoPay Param null.");
            return;
        }

        if (request.getGoodsAmount() <= 0) {
            FendaRaGeneraryUsing.showToast(context, "Amount Error.");
            return;
        }

        if (request.getGameGoodsId() == null
                || request.getGameGoodsId().equals("")) {
            FendaRaGeneraryUsing.showToast(context, "GameGoodsId Error.");
            return;
        }

        if (request.getGoodsName() == null
                || request.getGoodsName().equals("")) {
            FendaRaGeneraryUsing.showToast(context, "GoodsName Error.");
            return;
        }

        if (request.getCpOrderId() == null
                || request.getCpOrderId().equals("")) {
            FendaRaGeneraryUsing.showToast(context, "CPOrder Error.");
            return;
        }

        if (request.getGoodsNum() <= 0) {
            FendaRaGeneraryUsing.showToast(context, "GoodsNum Error.");
            return;
        }


        if (!isLogined()) {
            FendaRaGeneraryUsing.showToast(context, "Please login first.");
            return;
        }

        // Stored on the instance before FendaRaManager.pay, and reachable through getPayCallback.
        this.mPayCallback = payCallback;

        FendaRaManager.pay(context, request);

    }

    /**
     * 记录关卡日志
     *
     * @param step     关卡数
     */
    public void recordlevel(final Context context, String step, int level,
                            String serverId, String account) {
        // Step and serverId are required. A null or empty account is sent as the literal string
        // "null", and the login check runs only after the parameter checks.
        if (step == null || step.equals("")) {
            FendaRaGeneraryUsing.showToast(context, "Step Error.");
            return;
        }

        if (serverId == null || serverId.equals("")) {
            FendaRaGeneraryUsing.showToast(context, "ServerId Error.");
            return;
        }
        if (account == null || account.equals("")) {
            account="null";
        }

        if (!isLogined()) {
            FendaRaGeneraryUsing.showToast(context, "Please login first.");
            return;
        }
        // 发送log
        Log.u(FendaRaApi.prepareLevelBean(context, step, level, serverId, account, "levelup"), context.getFilesDir().getAbsolutePath());


        //AppsFlyer log prepare data
        if (FendaRaApi.appsflyerEventEnable) {
            // The AppsFlyer event name is LEVEL_ followed by the step, so step "12" gives
            // "LEVEL_12". The Facebook event carries no level value.
            AppsFlyerLib.getInstance().trackEvent(context, "LEVEL_" + step, null);
        }

        //facebook log prepare data
        if (FendaRaApi.facebookEventEnable) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("fb_mobile_level_achieved");
        }

    }

    public void loginGame(final Context context, String step, int level,
                          String serverId, String account) {
        // Runs the same checks as recordlevel. It then marks the player as in game and saves the
        // server id before logging a "character" event, and it sends no AppsFlyer or Facebook
        // event.
        if (step == null || step.equals("")) {
            FendaRaGeneraryUsing.showToast(context, "Step Error.");
            return;
        }

        if (serverId == null || serverId.equals("")) {
            FendaRaGeneraryUsing.showToast(context, "ServerId Error.");
            return;
        }
        if (account == null || account.equals("")) {
            account="null";
        }

        if (!isLogined()) {
            FendaRaGeneraryUsing.showToast(context, "Please login first.");
            return;
        }
        setLoginGame(true);
        FendaRaGeneraryUsing.setServerId(context, serverId);
        // 发送log
        Log.u(FendaRaApi.prepareLevelBean(context, step, level, serverId, account, "character"), context.getFilesDir().getAbsolutePath());
    }

    public void offLine(final Context context) {
        // Sends an offLine log with no login or parameter check.
        Log.u(FendaRaApi.prepareLogBean(context, "offLine"),context.getFilesDir().getAbsolutePath());
    }


    /**
     * 更换SDK语言
     */
    public void changeSdkLan(final Context context, String language) {

        // Only stores the language code. initAppLanguage recognizes de, es, fr, ar and tw, and any
        // other value gives English.
        if (context == null || language == null) {
            FendaRaGeneraryUsing.showToast(context, "changeSdkLan param error.");
        } else {
            SharedPreferenceUtil.setPrefString(context, "language", language);
        }
    }

    /**
     * 启动第三方监测
     */
    private void startThirdTraceEvent(final Context context) {
        // Requires an Activity context for the getApplication cast. Any exception, including a
        // failed cast, is printed, and the rest of the method is skipped, which also skips the
        // Facebook activation event.
        try {
            if (FendaRaApi.appsflyerEventEnable) {
                // The device identifiers are handed to AppsFlyer before startTracking, using the
                // dev key from the config.
                AppsFlyerLib.getInstance().setImeiData(FendaRaApi.getIMEI(context));
                AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtil.getAndroidID(context));

                AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication(), JFConfigUtil.getConfig().getAppsFlyerKey());
                System.out.println("--------------AppsFlyerLib----startTracking-----------");
                AppsFlyerLib.getInstance().registerConversionListener(
                        context, new AppsFlyerConversionListener() {
                            @Override
                            public void onInstallConversionDataLoaded(
                                    Map<String, String> attributionData) {

                                // Install attribution is handed to FendaRaApi. receiveAppsFlyer
                                // waits for its stored result.
                                FendaRaApi.prepareAppsFlyerSource(context,
                                        attributionData);
                            }

                            @Override
                            public void onInstallConversionFailure(
                                    String errorMessage) {
                            }

                            @Override
                            public void onAppOpenAttribution(
                                    Map<String, String> conversionData) {
                                if (conversionData != null) {
                                    for (final String attrName : conversionData
                                            .keySet())
                                    ;
                                }
                            }

                            @Override
                            public void onAttributionFailure(
                                    String errorMessage) {

                            }
                        });

            }

            if (FendaRaApi.facebookEventEnable){
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                logger.logEvent("fb_mobile_activate_app");
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendInstallLog(final Context context) {
        // Runs only on the first launch. A background thread is needed because
        // AdvertisingIdClient.getAdvertisingIdInfo must not run on the main thread.
        if (FendaRaPlatform.getInstance().isFristLogin(context)) {
            // 第一次登陆,写入日志
            new Thread() {
                public void run() {
                    try {
                        // The advertising ID is stored only when Google Play services reports
                        // SUCCESS. A failure here is logged, and the install log is still
                        // attempted.
                        if (GooglePlayServicesUtil
                                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            if (adInfo != null) {
                                SharedPreferenceUtil.setPrefString(context, "adid", adInfo.getId());

                            }
                        }
                    } catch (Exception e1) {
                        try {
                            Log.e(TAG, "Get AdvertisingId Error");
                        } catch (Exception e) {
                            Log.e(TAG, "Send Install Log Error");
                            return;
                        }
                    }

                    try {

                        if (FendaRaApi.appsflyerEventEnable) {
                            // This can block the thread for up to 28 seconds while waiting for
                            // AppsFlyer attribution before the install log is built.
                            receiveAppsFlyer(context);
                        }

                        Log.u(FendaRaApi.prepareLogBeanByAppId(context,
                                "install", FendaRaPlatform.originalAppId),
								context.getFilesDir().getAbsolutePath());
                        // firstLogin is cleared only after the log call returns. If an exception
                        // occurs, the flag stays set, so the next doInit repeats the first-launch
                        // path.
                        SharedPreferenceUtil.setPrefBoolean(context, "firstLogin", false);
                    } catch (Exception e) {
                        Log.e(TAG, "Send Install Log Error");
                        return;
                    }
                }

            }.start();

        }
    }

    private void receiveAppsFlyer(final Context context) {
        // Polls the AppsFlyerInstallSource preference, whose default here is the string "null", up
        // to 15 times. Tries 1 to 14 sleep 2 seconds each while it is unset, and try 15 writes an
        // empty string so later reads see it as resolved, giving a worst case of 14 × 2 s = 28 s.
        for (int i = 1; i <= 15; i++) {
            if ("null".equals(SharedPreferenceUtil.getPrefString(context, "AppsFlyerInstallSource", "null"))) {
                try {
                    if (i == 15) {
                        SharedPreferenceUtil.setPrefString(context, "AppsFlyerInstallSource", "");
                    } else {
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                }
            } else {
                break;
            }
        }
    }

    private static void initAppLanguage(final Resources res, String language) {
        // tw maps to traditional Chinese, and every unlisted code, including the empty default,
        // maps to English. updateConfiguration changes these Resources in place.
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (language.equals("de")) {
            config.locale = new Locale("de");
        } else if (language.equals("es")) {
            config.locale = new Locale("es");
        } else if (language.equals("fr")) {
            config.locale = new Locale("fr");
        } else if (language.equals("ar")) {
            config.locale = new Locale("ar");
        } else if (language.equals("tw")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            config.locale = Locale.ENGLISH;
        }
        res.updateConfiguration(config, dm);
    }

    private boolean isFristLogin(final Context context) {
        // Returns true when the preference is absent, which signals a first launch. In this class
        // only sendInstallLog writes it to false.
        return SharedPreferenceUtil.getPrefBoolean(context, "firstLogin", true);
    }

    private static void waitInit(final Context context,
                                 final IAuthResult callback) {
        new Thread() {
            public void run() {
                // Polls isInit every 500 ms for up to 120 tries, about 60 seconds, and then stops
                // without telling the callback. Once init is true, doLogin runs on this thread and
                // takes its initialized branch.
                for (int i = 0; i < 120; i++) {
                    try {

                        if (isInit()) {

                            // 调用登录
                            doLogin(context, callback);

                            break;
                        }

                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Wait Init Error");
                        break;
                    }

                }
            }

        }.start();
    }

    /**
     * 从FB获取好友通过AppId注册过的列表
     */

    public void friends(final Context context,
                        final IRequestResult callback) {
        // The context and callback are stored, and the action code is set to 0, so that handler
        // can rerun this call unchanged if a temporary login is needed.
        mContext = context;
        friendsCallback = callback;
        currentFBAction = 0;
        if (FendaRaGeneraryUsing.getBindFB(context)) {

            // When the token is missing or expired, fbTempLogin runs instead of the Graph request.
            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");
                GraphRequest request = GraphRequest.newMyFriendsRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray jsonArray,
                                                    GraphResponse response) {
                                // Friends are kept both as a list, which becomes the id string,
                                // and as a map keyed by getThid. Both go to FendaRaApi.friendList
                                // together with the callback.
                                List<Friend> facebookFriends = new ArrayList<Friend>();
                                Map<String, Friend> friendList =
                                        new HashMap<String, Friend>();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.optJSONObject(i);
                                        Friend friend = new Friend(
                                                obj);
                                        facebookFriends.add(friend);
                                        friendList.put(friend.getThid(),
                                                friend);
                                    }
                                    String fids = Friend.listToString(facebookFriends);
                                    FendaRaApi.friendList(context, fids, friendList, callback);
                                } else {
                                    // No friends, or no Graph answer, is reported as success with
                                    // errorCode 0 and an empty friendList.
                                    Map<String, Object> result = new HashMap<String, Object>();
                                    result.put("errorCode", 0);
                                    result.put("errorMessage", "");
                                    result.put("friendList", "");
                                    Gson gson = new Gson();
                                    String json = gson.toJson(result);
                                    callback.onSuccess(json);
                                }
                            }
                        });
                request.setParameters(parameters);
                request.executeAsync();


            } else {
                fbTempLogin(context);
            }

        } else {
            // An unbound account still gets onSuccess, with errorCode 1, the errorMessage "Not
            // Bind Fb" and an empty friendList.
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("errorCode", 1);
            result.put("errorMessage", "Not Bind Fb");
            result.put("friendList", "");
            Gson gson = new Gson();
            String json = gson.toJson(result);
            callback.onSuccess(json);

        }

    }

    /**
     * 获取可邀请好友列表
     */

    public void invitableFBFriends(final Context context,
                                   final IRequestResult callback) {
        // Unlike friends, an unbound account also goes to fbTempLogin here, as does a missing or
        // expired token. mContext and the callback are stored only on those fallback paths.
        currentFBAction = 5;
        if (FendaRaGeneraryUsing.getBindFB(context)) {

            if (AccessToken.getCurrentAccessToken() != null) {
                if (!AccessToken.getCurrentAccessToken().isExpired()) {
                    GraphRequest request = GraphRequest.newGraphPathRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/me/invitable_friends",
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    System.out.println(response.toString());
                                    FacebookRequestError error = response.getError();
                                    // When the Graph response carries an error, it is only logged
                                    // and the callback is not called.
                                    if (error != null && response != null) {
                                        Log.e(TAG, error.toString());

                                    } else {
                                        List<Friend> friendList = new ArrayList<Friend>();
                                        JSONObject obj = response.getJSONObject();
                                        JSONArray jsonArray = null;
                                        try {
                                            jsonArray = obj.getJSONArray("data");
                                        } catch (JSONException ex) {
                                        }

                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonfriend = jsonArray
                                                        .optJSONObject(i);
                                                friendList.add(new Friend(jsonfriend));
                                            }

                                            Map<String, List<Friend>> friendmap =
                                                    new HashMap<String, List<Friend>>();
                                            // The list is wrapped under the fixed key "100000", so
                                            // friendList becomes an object holding one array. An
                                            // empty data array gives an empty string instead.
                                            friendmap.put("100000", friendList);

                                            Map<String, Object> result = new HashMap<String, Object>();
                                            result.put("errorCode", 0);
                                            result.put("errorMessage", "");
                                            result.put("friendList", friendmap);
                                            Gson gson = new Gson();
                                            String json = gson.toJson(result);
                                            callback.onSuccess(json);
                                        } else {
                                            Map<String, Object> result = new HashMap<String, Object>();
                                            result.put("errorCode", 0);
                                            result.put("errorMessage", "");
                                            result.put("friendList", "");
                                            Gson gson = new Gson();
                                            String json = gson.toJson(result);
                                            callback.onSuccess(json);
                                        }
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,picture");
                    request.setParameters(parameters);
                    request.executeAsync();
                } else {
                    FendaRaPlatform.mContext = context;
                    invitableFriendsCallback = callback;
                    fbTempLogin(context);
                }
            } else {
                FendaRaPlatform.mContext = context;
                invitableFriendsCallback = callback;
                fbTempLogin(context);
            }

        } else {
            FendaRaPlatform.mContext = context;
            invitableFriendsCallback = callback;
            fbTempLogin(context);

        }

    }

    /**
     * 邀请FB好友
     */
    public void inviteFaceBook(final Context context, String title,
                               String message, String to, final IRequestResult callback) {
        // Does nothing when no Facebook account is bound. It needs an Activity context and the
        // callbackManager from initByData. Only success reaches the callback, which is told before
        // FendaRaApi.invitation gets the request id.
        if (FendaRaGeneraryUsing.getBindFB(context)) {
            GameRequestDialog requestDialog = new GameRequestDialog((Activity) context);
            requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    callback.onSuccess("invite success");

                    String requestId = result.getRequestId();

                    FendaRaApi.invitation(context, requestId);

                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {

                }
            });
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTo(to) //Facebook ID
                    .setMessage(message)
                    .setTitle(title)
                    .build();
            requestDialog.show(content);
        }

    }


    /**
     * 隐藏或显示悬浮窗
     */
    public void hideSuspensionBtn(Context context, boolean hide) {
        // Ignored before init or login. Showing calls creatFloatView without the already-visible
        // check that onResume makes.
        if (init && isLogined()) {
            if (hide) {
                FendaRaFloatManager.hideFloat();
            } else {
                FendaRaFloatManager.creatFloatView(context);
            }
        }
    }

    /**
     * 判断是否需要验证邮箱
     */
    public boolean isEmailVerified(Context context) {

        // Returns true when the email is verified, on the install day, or after another call
        // earlier that day. The first call on any later day stores the time and returns false. For
        // example, unverified and installed Monday, a first call Tuesday returns false and a
        // second call Tuesday returns true.
        boolean isVerified = FendaRaGeneraryUsing.getEmailVerified(context);
        if (!isVerified) {
            if (DateHelper.isSameDay(FendaRaGeneraryUsing.getInstallTime(context), System.currentTimeMillis())) {
                return true;
            } else {
                if (DateHelper.isSameDay(FendaRaGeneraryUsing.getLastCallEmailVerifyTime(context), System.currentTimeMillis())) {
                    return true;
                }

                FendaRaGeneraryUsing.setLastCallEmailVerifyTime(context, System.currentTimeMillis());
                return false;
            }
        } else {
            return isVerified;
        }

    }

    /**
     * 验证邮箱
     */
    public void verifyEmail(Context context, final IRequestResult callback) {
        // sendEmailCallback is stored even when the email is already verified, in which case only
        // a log line results. Guests open BindAccountActivity with sendEmail set, and everyone
        // else opens VerifyEmailActivity.
        sendEmailCallback = callback;
        boolean isVerified = FendaRaGeneraryUsing.getEmailVerified(context);
        if (!isVerified) {
            if (FendaRaGeneraryUsing.getGuestFlag(context)) {
                Intent intent = new Intent(context, BindAccountActivity.class);
                intent.putExtra("sendEmail", true);
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(context, VerifyEmailActivity.class));
            }
        } else {
            Log.i(TAG, "不能重复验证邮箱");
        }
    }

    /**
     * 显示公告
     */
    public void showPopupAd(Context context) {
        AdvManager.showPopupAdv(context);
    }

    /**
     * 显示文字广告
     */
    public void showTextAd(Context context) {
        AdvManager.showTextAdv(context);
    }

    public static void Log(Context context, String msg) {
        // Writes only in debug mode and skips null input. The context's package name is used as
        // the log tag.
        if (!debug) {
            return;
        }
        if (msg == null || context == null) {
            return;
        }
        Log.i(context.getPackageName(), msg);
    }

    public static Boolean getDebug() {
        return debug;
    }

    public static void setDebug(Boolean debug) {
        FendaRaPlatform.debug = debug;
    }

    public static Boolean isInit() {
        return init;
    }

    public static void setInit(Boolean init) {
        FendaRaPlatform.init = init;
    }

    public static Boolean isShowLogo() {
        return showLogo;
    }

    public static void setShowLogo(Boolean showLogo) {
        FendaRaPlatform.showLogo = showLogo;
    }

    public static Boolean isForceBindAccount() {
        return forceBindAccount;
    }

    public static Boolean isLogined() {
        return logined;
    }

    public static void setLogin(Boolean login) {
        logined = login;
    }

    public static String getLang() {
        return lang;
    }

    public static void setLang(String lang) {
        FendaRaPlatform.lang = lang;
    }

    public IAuthResult getLoginCallback() {
        // Though an instance method, this reads the static callback that doLogin stores.
        return mLoginCallback;
    }

    public void setmLoginCallback(IAuthResult mLoginCallback) {
        FendaRaPlatform.mLoginCallback = mLoginCallback;
    }

    public IPayResult getPayCallback() {
        return mPayCallback;
    }

    public void setmPayCallback(IPayResult mPayCallback) {
        this.mPayCallback = mPayCallback;
    }

    public void setForceBindAccount(boolean bind) {
        forceBindAccount = bind;
    }

    public static Boolean getLoginGame() {
        return loginGame;
    }

    public static void setLoginGame(Boolean login) {
        loginGame = login;
    }

    public void isShowfloatwin(boolean isShow){

    }

    private void fbTempLogin(Context mContext) {
        // Registers the login callback and trackers again on each call. The LoginButton is never
        // added to a layout and is clicked in code to request user_friends, and the result comes
        // back through onActivityResult and callbackManager.
        facebookCallback();
        loginButtonfb = new LoginButton(mContext);
        loginButtonfb.setReadPermissions(Arrays.asList("user_friends"));
        loginButtonfb.performClick();


    }

    private void facebookCallback() {


        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After a successful login, only token_for_business is requested, and that
                        // value is used as the account identity.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {


                                        try {

                                            fbUserId = object.get("token_for_business").toString();
                                            if (fbUserId != null
                                                    && !fbUserId.equals("")) {
                                                String facebookId = FendaRaGeneraryUsing.getFBID(mContext);
                                                // An empty stored Facebook id accepts any account. A
                                                // different stored id shows a toast and logs out,
                                                // and the pending friends action is not rerun.
                                                if (!facebookId.equals("")) {
                                                    if (!facebookId.equals(fbUserId)) {
                                                        FendaRaGeneraryUsing.showToast(mContext, mContext.getString(R.string.OTKFBAcountNotMatch));
                                                        if (FacebookSdk.isInitialized()) {
                                                            LoginManager.getInstance().logOut();
                                                        }
                                                        return;
                                                    }
                                                }

                                            }

                                            // An already bound account goes straight to the
                                            // retry of the call that started this login (friends
                                            // or invitable friends). Otherwise it is bound first.
                                            if (FendaRaGeneraryUsing.getBindFB(mContext)) {
                                                handler.sendEmptyMessage(currentFBAction);
                                            } else {
                                                bindFBAccount();
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "token_for_business");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {

                    }
                });

        // The trackers record the token, user id and display name as they change. bindFBAccount
        // reads these fields later.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                if (currentAccessToken != null) {
                    fbToken = currentAccessToken.getToken().toString();
                    fbUserAppId = currentAccessToken.getUserId().toString();
                }

            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {
                if (currentProfile != null) {
                    fbUserName = currentProfile.getName().toString();
                }
            }
        };
    }

    /**
     * Message 0 reruns friends with friendsCallback. Message 5 reruns invitableFBFriends with
     * invitableFriendsCallback. Both use the stored mContext.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Exceptions from the rerun are caught and dropped, and codes other than 0 and 5 do
            // nothing.
            try {
                switch (msg.what) {
                    case 0:
                        friends(mContext,
                                friendsCallback);
                        break;
                    case 5:
                        invitableFBFriends(mContext, invitableFriendsCallback);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    private void bindFBAccount() {


        // A null stored uid or token becomes an empty string. The Facebook fields and the fixed
        // values "male" and "100000" are sent to BindVerification along with handler.
        String uid = "";
        if (FendaRaGeneraryUsing.getLastLoginUid(mContext) != null) {
            uid = FendaRaGeneraryUsing.getLastLoginUid(mContext);
        }
        String token = "";
        if (FendaRaGeneraryUsing.getLastLoginToken(mContext) != null) {
            token = FendaRaGeneraryUsing.getLastLoginToken(mContext);
        }

        FendaRaApi.BindVerification(mContext, uid, token,
                fbUserId, fbToken, fbUserName,
                "male", "100000",
                fbUserAppId, handler);
    }
    public static void startAF(final Application app,String devKey){
        // Static variant of the AppsFlyer part of startThirdTraceEvent. It takes an Application
        // and an explicit dev key instead of reading the config, and it does not check
        // appsflyerEventEnable.
        AppsFlyerLib.getInstance().setImeiData(FendaRaApi.getIMEI(app));
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtil.getAndroidID(app));
        AppsFlyerLib.getInstance().startTracking(app, devKey);
        AppsFlyerLib.getInstance().registerConversionListener(
                app, new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(
                            Map<String, String> attributionData) {

                        // Attribution goes to the same FendaRaApi handler as in
                        // startThirdTraceEvent.
                        FendaRaApi.prepareAppsFlyerSource(app,
                                attributionData);
                    }

                    @Override
                    public void onInstallConversionFailure(
                            String errorMessage) {
                    }

                    @Override
                    public void onAppOpenAttribution(
                            Map<String, String> conversionData) {
                        if (conversionData != null) {
                            for (final String attrName : conversionData
                                    .keySet())
                            ;
                        }
                    }

                    @Override
                    public void onAttributionFailure(
                            String errorMessage) {

                    }
                });
    }

}
