/*
 * Shows the screen a guest user sees after logging in, where they can enter the game, bind a
 * phone, log out, or bind the guest account to Facebook, Google or Twitter. onCreate sets up the
 * three sign-in SDKs, builds the views, loads the stored login data and registers the provider
 * callbacks. onResume decides which binding buttons to show: the configured channels minus those
 * already bound. Each provider reports back on its own path: Google through onActivityResult,
 * Facebook through callbackManager and then a Graph request, and Twitter through its login
 * button's callback. Each path ends in FendaRaApi.BindVerification, which links the provider
 * identity to the stored guest uid and token; Facebook and Twitter get there through messages to
 * mhandler.
 */
package com.fendara.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fendara.sdk.R;
import com.fendara.sdk.log.Log;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.util.AccountGetUserInfo;
import com.fendara.sdk.util.AccountGetUserInfoTask;
import com.fendara.sdk.util.JFConfigUtil;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginGuestActivity extends Activity implements View.OnClickListener{

    public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
    static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    /**
     * onActivityResult sends this request code to handleSignInResult and returns early; any other
     * request code goes to the Facebook and Twitter result forwarding.
     */
    static final int RC_SIGN_IN = 1111;
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    /**
     * Set from the Google account in handleSignInResult and passed to BindVerification as the user
     * name argument; being public static, it outlives this activity.
     */
    public static String mEmail;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Static, so the value lasts across instances; initData only overwrites it when storage
     * returns non-null, so an earlier value stays when storage returns null.
     */
    private static String lastToken;  //上次登录成功的token
    private static String lastUserID; //上次登录成功的uid
    /**
     * Appended to the Guest label in initUI; it is only set when the stored last user is non-null.
     */
    private String lastUserName;

    /**
     * A non-empty stored login type marks that channel as already bound; the empty default means
     * not bound.
     */
    private String loginTypeFb = "";
    private String loginTypeGp = "";
    private String loginTypeTw = "";

    private LinearLayout lllga;

    private Button bindbutton,entergamebutton,logoutbutton;
    private Button logoutyes,logoutno;
    private TextView username,usernametopbackgound,bindthirrdtextview,bindtextview,customerService, floatback, floatbackgound;

    private LinearLayout bindthirrdbutton;
    private ImageView logo;
    private ImageView logos;

    private Typeface boldFace,regularFace;

    /**
     * Single-channel buttons, made visible by initUI when only one or two channels remain to bind.
     */
    private ImageButton buttonfacebook,buttontgoogle,buttontwitter;

    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    private Context mContext;
    /**
     * Clicking these starts the same sign-in flows as buttonfacebook, buttontgoogle and
     * buttontwitter.
     */
    private ImageButton fb,gp,tw;
    /**
     * Clicks on the custom buttons are routed here with performClick, so these SDK widgets run the
     * actual Facebook and Twitter login.
     */
    private LoginButton loginButtonfb;
    private TwitterLoginButton loginButtontw;
    /**
     * Filled in by the Twitter success callback just before message 3 is sent, and read by
     * mhandler case 3.
     */
    private String twtoken,twname;
    private String twuid;

    /**
     * Facebook data comes from three separate sources. fbToken and fbUserAppId come from the
     * access token tracker, fbUserName from the profile tracker, and fbUserId from the Graph
     * request. Handler case 1 uses whatever values were last recorded.
     */
    private static String fbToken;
    private static String fbUserAppId;
    private static String fbUserId;
    private static String fbUserName;

    /**
     * Maps each channel key to its stored login type, holding only the channels already bound;
     * getNeedShowThirdChannel subtracts it from the configured channels.
     */
    private Map<String, String> bindThird;

    /**
     * Only ever set to true in initUI; while it is true, resetLogo shows the big logo in every
     * orientation.
     */
    private boolean showBigLogo = false;

    private TextView moregame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, which inflates the layout that holds the Facebook
        // LoginButton, and before the CallbackManager is used by callback().
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        // Android requires window features to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏窗口。
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Twitter is configured with the key and secret from JFConfigUtil before the layout
        // containing the TwitterLoginButton is inflated; debug(true) turns on the Twitter SDK's
        // logging.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .twitterAuthConfig(new TwitterAuthConfig(JFConfigUtil.getConfig().getTwitterKey(),
                        JFConfigUtil.getConfig().getTwitterSecret()))
                .debug(true)
                .build();
        Twitter.initialize(config);

        // Asks Google for an ID token for the configured client id plus the email address;
        // handleSignInResult reads both.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(JFConfigUtil.getConfig().getGoogleClientId())
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        setContentView(R.layout.fendara_loginguestactivity);
        // mContext holds this activity for the SDK callbacks.
        mContext=this;
        // Copies the floatinit extra into a static field of LoginNewUserActivity; initUI compares
        // it with "FloatView". Without the extra, the earlier static value is kept.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("floatinit")) {
                LoginNewUserActivity.floatinit = intent.getStringExtra("floatinit");
            }
        }


        // Order matters: initView must find loginButtontw before callback() sets its callback, and
        // initData must fill bindThird before onResume calls initUI.
        initView();
        initData();
        callback();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so button visibility is recomputed whenever the screen returns to
        // the foreground, including after a recreate.
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Both trackers are created in callback(); Facebook trackers start tracking when
        // constructed, so they are stopped here.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * A channel is treated as bound when its stored login type is non-empty. The keys FACEBOOK,
     * GOOGLE and TWITTER must match the keys of FendaRaApi.getThirdchannels().
     */
    private void initData() {
        // Each stored getter is called twice, once for the emptiness check and once for the value;
        // only non-empty types enter bindThird.
        bindThird = new HashMap<String, String>();
        if (!"".equals(FendaRaGeneraryUsing.getLoginTypefb(this))){
            loginTypeFb = FendaRaGeneraryUsing.getLoginTypefb(this);
            bindThird.put("FACEBOOK", loginTypeFb);
        }
        if(!"".equals(FendaRaGeneraryUsing.getLoginTypegp(this))){
            loginTypeGp = FendaRaGeneraryUsing.getLoginTypegp(this);
            bindThird.put("GOOGLE", loginTypeGp);
        }
        if (!"".equals(FendaRaGeneraryUsing.getLoginTypetw(this))){
            loginTypeTw = FendaRaGeneraryUsing.getLoginTypetw(this);
            bindThird.put("TWITTER", loginTypeTw);
        }

        //用户信息
        if(FendaRaGeneraryUsing.getLastLoginUser(this)!= null){
            lastUserName=FendaRaGeneraryUsing.getLastLoginUser(this);
        }

        if(FendaRaGeneraryUsing.getLastLoginUid(this)!= null){
            lastUserID=FendaRaGeneraryUsing.getLastLoginUid(this);
        }
        if(FendaRaGeneraryUsing.getLastLoginToken(this)!= null){
            lastToken=FendaRaGeneraryUsing.getLastLoginToken(this);
        }
    }


    private void initUI() {
        // Example: if the configured channels are FACEBOOK, GOOGLE and TWITTER and only GOOGLE is
        // bound, the map holds FACEBOOK and TWITTER, so the size-2 branch shows the Facebook and
        // Twitter buttons.
        final Map<String, String> needShowThirdChannel = getNeedShowThirdChannel(FendaRaApi.getThirdchannels(), bindThird);
        // Forcing account binding or having nothing left to bind makes resetLogo choose the big
        // logo.
        if(needShowThirdChannel.size() == 0 || FendaRaPlatform.isForceBindAccount()){
            //隐藏第三方绑定
            showBigLogo = true;
        }
        username.setText(getString(R.string.Guest)+lastUserName);

        // In forced-bind mode, every third-party binding control and label is hidden.
        if(FendaRaPlatform.isForceBindAccount()){
            bindthirrdbutton.setVisibility(View.GONE);
            usernametopbackgound.setVisibility(View.GONE);
            bindthirrdtextview.setVisibility(View.GONE);
            buttonfacebook.setVisibility(View.GONE);
            buttontgoogle.setVisibility(View.GONE);
            buttontwitter.setVisibility(View.GONE);
        }else{
            // All three single buttons start hidden, and the branches below reveal them by count.
            // A size above 3 matches no branch and leaves them hidden.
            bindthirrdtextview.setVisibility(View.VISIBLE);
            buttonfacebook.setVisibility(View.GONE);
            buttontgoogle.setVisibility(View.GONE);
            buttontwitter.setVisibility(View.GONE);
            usernametopbackgound.setVisibility(View.VISIBLE);
            // With all three channels unbound, the grouped row is shown instead of the individual
            // buttons.
            if(needShowThirdChannel.size() == 3){
                bindthirrdbutton.setVisibility(View.VISIBLE);
            }
            else if (needShowThirdChannel.size() == 2){
                if(needShowThirdChannel.containsKey("FACEBOOK")){
                    buttonfacebook.setVisibility(View.VISIBLE);
                }
                if(needShowThirdChannel.containsKey("GOOGLE")){
                    buttontgoogle.setVisibility(View.VISIBLE);
                }
                if(needShowThirdChannel.containsKey("TWITTER")){
                    buttontwitter.setVisibility(View.VISIBLE);
                }
            }
            else if(needShowThirdChannel.size() == 1){
                if(needShowThirdChannel.containsKey("FACEBOOK")){
                    buttonfacebook.setVisibility(View.VISIBLE);
                    buttonfacebook.setBackgroundResource(ResourcesUtil.getDrawableId(this, "com_fendara_sdk_f"));
                }
                if(needShowThirdChannel.containsKey("GOOGLE")){
                    buttontgoogle.setVisibility(View.VISIBLE);
                    buttontgoogle.setBackgroundResource(ResourcesUtil.getDrawableId(this, "com_fendara_sdk_g"));
                }
                if(needShowThirdChannel.containsKey("TWITTER")){
                    buttontwitter.setVisibility(View.VISIBLE);
                    buttontwitter.setBackgroundResource(ResourcesUtil.getDrawableId(this, "com_fendara_sdk_t"));
                }
            }
            else if(needShowThirdChannel.size() == 0){
                bindthirrdbutton.setVisibility(View.GONE);
                bindthirrdtextview.setVisibility(View.GONE);
                usernametopbackgound.setVisibility(View.GONE);
            }
        }

        // When opened from the float view, a back text replaces the float background, and the name
        // strip is hidden.
        if (LoginNewUserActivity.floatinit.equals("FloatView")){
            floatbackgound.setVisibility(View.INVISIBLE);
            floatback.setVisibility(View.VISIBLE);
            floatback.setText(" " + getString(R.string.floatback));
            usernametopbackgound.setVisibility(View.GONE);
        } else {
            floatbackgound.setVisibility(View.VISIBLE);
            floatback.setVisibility(View.INVISIBLE);
        }

    }


    private void initView() {
        // View ids are resolved by resource name through ResourcesUtil rather than through R.id
        // constants.
        bindbutton = (Button) findViewById(ResourcesUtil.getViewID(this,"bindbutton"));
        bindbutton.setOnClickListener(this);

        entergamebutton = (Button) findViewById(ResourcesUtil.getViewID(this,"entergamebutton"));
        entergamebutton.setOnClickListener(this);
        logoutbutton = (Button) findViewById(ResourcesUtil.getViewID(this,"logoutbutton"));
        logoutbutton.setOnClickListener(this);
        logo = (ImageView) findViewById(ResourcesUtil.getViewID(this,"logo"));
        logos = (ImageView) findViewById(ResourcesUtil.getViewID(this,"logos"));
        username = (TextView) findViewById(ResourcesUtil.getViewID(this,"username"));
        floatback = (TextView) findViewById(ResourcesUtil.getViewID(this, "floatback"));
        floatback.setOnClickListener(this);
        floatbackgound = (TextView) findViewById(ResourcesUtil.getViewID(this,"floatbackgound"));
        customerService = (TextView) findViewById(ResourcesUtil.getViewID(this,"customerService"));
        customerService.setOnClickListener(this);
        bindthirrdbutton = (LinearLayout) findViewById(ResourcesUtil.getViewID(this,"bindthirrdbutton"));
        usernametopbackgound = (TextView) findViewById(ResourcesUtil.getViewID(this,"usernametopbackgound"));
        bindthirrdtextview = (TextView) findViewById(ResourcesUtil.getViewID(this,"bindthirrdtextview"));
        bindtextview = (TextView) findViewById(ResourcesUtil.getViewID(this,"bindtextview"));

        //facebook
        loginButtonfb = (LoginButton) findViewById(ResourcesUtil.getViewID(this, "loginfb"));
        // The Facebook login asks only for the user_friends read permission.
        loginButtonfb.setReadPermissions(Arrays.asList("user_friends"));
        //twitter
        loginButtontw = (TwitterLoginButton) findViewById(ResourcesUtil.getViewID(this,"logintw"));

        fb = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "fb"));
        fb.setOnClickListener(this);
        tw = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "tw"));
        tw.setOnClickListener(this);
        gp = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "gp"));
        gp.setOnClickListener(this);

        buttonfacebook = (ImageButton) findViewById(ResourcesUtil.getViewID(this,"buttonfacebook"));
        buttonfacebook.setOnClickListener(this);
        buttontgoogle= (ImageButton) findViewById(ResourcesUtil.getViewID(this,"buttontgoogle"));
        buttontgoogle.setOnClickListener(this);
        buttontwitter = (ImageButton) findViewById(ResourcesUtil.getViewID(this,"buttontwitter"));
        buttontwitter.setOnClickListener(this);

        moregame = (TextView) findViewById(ResourcesUtil.getViewID(this,"tvmoregame"));
        moregame.setOnClickListener(this);

        // Both font files must exist under assets/fonts, because createFromAsset fails when the
        // file is missing.
        boldFace = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
        regularFace = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");

        bindbutton.setTypeface(boldFace);
        logoutbutton.setTypeface(boldFace);
        entergamebutton.setTypeface(boldFace);
        username.setTypeface(regularFace);
        usernametopbackgound.setTypeface(regularFace);
        bindthirrdtextview.setTypeface(regularFace);
        bindtextview.setTypeface(regularFace);
        customerService.setTypeface(regularFace);
        floatback.setTypeface(regularFace);

        // This container's post() delays the first resetLogo until the view is attached and its
        // queued runnables run.
        lllga= (LinearLayout) findViewById(R.id.lllga);
        lllga.post(new Runnable() {
            public void run() {
                resetLogo();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Opens phone binding and closes this screen.
        if(v.getId() == bindbutton.getId()){
            Intent intent = new Intent(LoginGuestActivity.this,
                    BindPhoneActivity.class);
            startActivity(intent);
            LoginGuestActivity.this.finish();
        }

        // Enter game first records the optional login log and the AppsFlyer and Facebook events,
        // then continues to the game.
        if(v.getId() == entergamebutton.getId()){
            if(FendaRaGeneraryUsing.needSendLog(this)){
                Log.u(FendaRaApi.prepareLogBean(this,"loginSuccess"), getFilesDir().getAbsolutePath());
            }

            if(FendaRaApi.appsflyerEventEnable){
                Map<String,Object> eventValue = new HashMap<>();
                eventValue.put("af_content_id", FendaRaGeneraryUsing.getLastLoginUid(this));
                AppsFlyerLib.getInstance().trackEvent(this, "af_login",eventValue);
            }

            if(FendaRaApi.facebookEventEnable){
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logEvent("EVENT_LOGIN");
            }

            // In forced-bind mode, the notice screen comes next; otherwise the quick login runs
            // with the uid and token read fresh from storage, not from the static fields.
            if(FendaRaPlatform.isForceBindAccount()){
                Intent intent = new Intent(LoginGuestActivity.this, EnterNoticeActivity.class);
                startActivity(intent);
                LoginGuestActivity.this.finish();
            }else{
                FendaRaApi.quicklogin(this, FendaRaGeneraryUsing.getLastLoginUid(this),FendaRaGeneraryUsing.getLastLoginToken(this));
            }
        }

        // Logout asks for confirmation in a dialog built from fendara_logoutnotice; the yes and no
        // buttons are looked up only after show() has inflated the dialog.
        if(v.getId() == logoutbutton.getId()){
            View dialogView = getLayoutInflater().inflate(R.layout.fendara_logoutnotice , (ViewGroup)findViewById(R.id.joyfunlogoutdialog));
            final AlertDialog dialog= new AlertDialog.Builder(this).setView(dialogView).create();
            dialog.show();
            logoutyes = (Button)dialog.findViewById(R.id.btnlogoutyes);
            logoutno = (Button)dialog.findViewById(R.id.btnlogoutno);
            logoutyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game is taken offline only when a game session is marked active, and
                    // that flag is then cleared.
                    if(FendaRaPlatform.getLoginGame()){
                        FendaRaPlatform.getInstance().offLine(LoginGuestActivity.this);
                        FendaRaPlatform.setLoginGame(false);
                    }
                    // 清除所有保存的登录信息
                    FendaRaGeneraryUsing.cleanData(LoginGuestActivity.this);
                    FendaRaPlatform.setLogin(false);

                    // Calls the Facebook LoginManager only after confirming the SDK is
                    // initialized.
                    if(FacebookSdk.isInitialized()){
                        LoginManager.getInstance().logOut();
                    }

                    FendaRaPlatform.getInstance().getLoginCallback().onLogOut();
                    dialog.dismiss();

                    LoginGuestActivity.this.finish();
                }
            });
            logoutno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if(v.getId() == fb.getId()){
            loginButtonfb.performClick();
        }
        if(v.getId() == gp.getId()){
            // Starts Google sign-in; the result comes back through onActivityResult with
            // RC_SIGN_IN.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        if(v.getId() == tw.getId()){
            loginButtontw.performClick();
        }
        if(v.getId() == buttonfacebook.getId()){
            loginButtonfb.performClick();
        }
        if(v.getId() == buttontgoogle.getId()){
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        if(v.getId() == buttontwitter.getId()){
            loginButtontw.performClick();
        }
        if (v.getId() == customerService.getId()){
            FendaRaGeneraryUsing.sendEmail(LoginGuestActivity.this);
        }

        // Clears floatinit so later screens no longer treat the flow as opened from the float
        // view.
        if (v.getId() == floatback.getId()){
            LoginNewUserActivity.floatinit = "";
            mhandler.sendEmptyMessage(2);
            this.finish();
        }

        // Hands the configured more-games URL to the host's login callback and closes this screen.
        if (v.getId() == moregame.getId()){
            String url = JFConfigUtil.getConfig().getMoreGameUrl();
            FendaRaPlatform.getInstance().getLoginCallback().onMoreGame(url);
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google result is handled alone and returns, so it never reaches the Facebook or
        // Twitter forwarding below.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager sends Facebook login results to the callback registered in callback(),
        // and loginButtontw sends Twitter results to its own callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        loginButtontw.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * getResult throws ApiException when sign-in failed or was cancelled. Then only the status
     * code is printed and no bind is attempted. On success, the Google account id, ID token and
     * email are bound to the stored guest uid and token.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mEmail = account.getEmail();
            FendaRaApi.BindVerification(mContext, lastUserID, lastToken, account.getId(), account.getIdToken(), mEmail, "male", "100001", "", mhandler);
        } catch (ApiException e) {
            System.out.println("-----------signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Registers the Facebook and Twitter result handlers and creates the Facebook token and
     * profile trackers; initView must already have run.
     */
    private void callback() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                FendaRaPlatform.Log( mContext,loginResult.getAccessToken().toString());
                // The login result alone is not used for binding: a Graph "me" request fetches
                // token_for_business, and its callback posts message 1 to mhandler.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // If the field is missing, the exception is logged and
                                    // fbUserId is cleared, so message 1 binds no earlier id.
                                    fbUserId = object.get("token_for_business").toString();
                                }catch (Exception e){
                                    fbUserId = null;
                                    FendaRaPlatform.Log(LoginGuestActivity.this,e.toString());
                                }
                                mhandler.sendEmptyMessage(1);
                            }

                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to the single field that the callback reads.
                parameters.putString("fields", "token_for_business");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onError(FacebookException exception) {
                // Failure and cancel are only logged, so no bind message is sent.
                FendaRaPlatform.Log( mContext,exception.getMessage().toString());
            }

            @Override
            public void onCancel() {
                FendaRaPlatform.Log( mContext,"Cancel");
            }
        });
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
                // A null token, such as after logout, leaves the last recorded token and user id
                // in place.
                if (currentToken != null) {
                    fbToken = currentToken.getToken().toString();
                    fbUserAppId = currentToken.getUserId().toString();
                }
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    fbUserName = currentProfile.getName().toString();
                }
            }
        };

        // On success, the session is read from TwitterCore's session manager rather than from
        // result. Its token, user id and user name are stored, and message 3 triggers the bind.
        loginButtontw.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                TwitterAuthToken authToken = session.getAuthToken();
                twtoken=authToken.token;
                twuid = String.valueOf(session.getUserId());
                twname= session.getUserName();
                mhandler.sendEmptyMessage(3);
            }
            @Override
            public void failure(TwitterException exception) {
                if (exception != null) {
                    // Only the request-token failure shows the install-Twitter toast; every other
                    // failure is silently ignored.
                    if (exception.getMessage().indexOf("Failed to get request token") >= 0) {
                        FendaRaGeneraryUsing.showToast(mContext,mContext.getString(R.string.OTKInstallTwitterFrist));
                    }
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages are
     * handled on that thread's Looper, and the bind and recreate calls run there. Message codes
     * without a case are ignored.
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:  //facebook
                    // The bind runs only when this sign-in read token_for_business.
                    if (fbUserId != null) {
                        FendaRaApi.BindVerification(mContext,lastUserID,lastToken,fbUserId,fbToken,fbUserName,"male","100000",fbUserAppId,mhandler);
                    }
                    break;
                case 3:  //twitter
                    // Uses the Twitter fields set in the success callback just before this message
                    // was sent.
                    FendaRaApi.BindVerification(mContext,lastUserID, lastToken,twuid, twtoken, twname, "male","100002","",mhandler);
                    break;
                // recreate() rebuilds the activity, so onCreate and onResume run again and reload
                // the stored binding state; failures are only logged.
                case 5:  // rebuild the screen
                    try {
                        recreate();
                    } catch (Exception e) {
                        Log.e("LoginGuestActivity", "recreate activity error");
                    }
                    break;
            }
        }
    };


    /**
     * Switches to the UI thread. A Play Services availability problem shows Google's error dialog,
     * and a recoverable auth error launches its recovery intent. Other exception types are
     * ignored. The recovery request code is not RC_SIGN_IN, so its result goes to the Facebook and
     * Twitter forwarding.
     */
    public void handleException(final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,LoginGuestActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }


    /**
     * Builds an AccountGetUserInfo for the given email and scope, wired to mhandler so its results
     * come back as handler messages.
     */
    private AccountGetUserInfoTask getTask(LoginGuestActivity activity, String email, String scope) {
        return new AccountGetUserInfo(activity, email, scope,mhandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reposts resetLogo so the logo choice follows the new orientation.
        super.onConfigurationChanged(newConfig);
        lllga.post(new Runnable() {
            public void run() {
                resetLogo();
            }
        });
    }

    /**
     * Only acts when the platform enables the logo. Landscape with showBigLogo false shows the
     * small logo; portrait, or any state where showBigLogo is true, shows the big one. Example: a
     * landscape screen with two channels left to bind and no forced binding shows logos.
     */
    protected void resetLogo() {
        if(FendaRaPlatform.isShowLogo()){
            WindowManager windowManager = (WindowManager)this. getSystemService(Context.WINDOW_SERVICE);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int top = rect.top;
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE && !showBigLogo){
                showBigLogo(false);
            } else {
                showBigLogo(true);
            }
        }

    }

    /**
     * Exactly one of the two logo views is visible after each call: true shows logo, false shows
     * logos.
     */
    private void showBigLogo(boolean b){
        if(b){
            logo.setVisibility(View.VISIBLE);
            logos.setVisibility(View.GONE);
        }else{
            logo.setVisibility(View.GONE);
            logos.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns before super.onKeyDown, skipping Activity's default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取需要的渠道在登入后的显示的平台
     */
    private  Map<String, String> getNeedShowThirdChannel(
            Map<String, String> thirdchannels, Map<String, String> bindThird){
        Map<String, String> needShowMap = new HashMap<String, String>();
        needShowMap.putAll(thirdchannels);
        for (Map.Entry<String, String> entry : thirdchannels.entrySet()) {
            if (bindThird.containsKey(entry.getKey())) {
                needShowMap.remove(entry.getKey());
            }
        }
        return needShowMap;
    }


}
