/*
 * Shows the SDK's first login screen, which offers account login, quick start, a customer-service
 * email and third-party sign-in through Facebook, Google and Twitter. onCreate sets up the
 * Facebook, Twitter and Google SDKs before inflating the layout. init then binds the views and
 * callback registers the provider callbacks. Facebook and Twitter results are saved in static
 * fields and passed through mhandler messages to FendaRaApi.ThirdVerification with a channel code,
 * while Google results arrive in onActivityResult instead. onResume shows each provider button
 * only when FendaRaApi.getThirdchannels contains its key, and the static mContext lets finishUi
 * close the most recently created instance.
 */
package com.fendara.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.facebook.appevents.AppEventsConstants;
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
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.util.GlobalScreenshot;
import com.fendara.sdk.util.JFConfigUtil;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 第三方登陆的界面的Activity
 */

public class LoginNewUserActivity extends FragmentActivity implements View.OnClickListener {

	private Button login;
	private Button quickstart;
	private ImageView logo;
	private TextView username;
	private TextView customerService;

	/**
	 * The Facebook identity parts are static and are filled by separate asynchronous callbacks:
	 * fbToken and fbUserAppId by the access-token tracker, fbUserName by the profile tracker and
	 * fbUserId by the Graph request. Case 1 of mhandler reads whatever they hold at that moment.
	 */
	private static String fbUserAppId;// appId
	private static String fbUserId;// uid
	private static String fbToken;// token
	private static String fbUserName;// userName

	/**
	 * Twitter session values, set in the Twitter success callback just before message 4 is posted.
	 */
	private static String twname;
	private static String twuid;
	private static String twtoken;
	private Typeface boldFace;
	private Typeface regularFace;
	private TextView loginwith0;
	private TextView loginwith1;
	private TextView loginwith2;
	private TextView loginwith3;
	/**
	 * Receives the activity results that onActivityResult forwards, so the Facebook LoginManager
	 * callback registered in callback() can fire.
	 */
	private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker;
	private ProfileTracker profileTracker;
	private ImageButton fb;
	private ImageButton gp;
	private ImageButton tw;
	private LinearLayout loginwith;
	/**
	 * Provider login widgets that are driven by performClick from the fb and tw image buttons in
	 * onClick.
	 */
	private LoginButton loginButtonfb;
	private TwitterLoginButton loginButtontw;
	private TextView noticeTitle;
	private TextView noticeMessage;
	private Button btnNoticeEnter;
	private GoogleSignInClient mGoogleSignInClient;
	private String mEmail;

	private TextView floatbackgound;
	private TextView floatback;
	/**
	 * Public and static; onCreate copies the "floatinit" intent extra into it, and the Back key
	 * resets it to empty.
	 */
	public static String floatinit = "";

	/**
	 * Holds the last instance that ran onCreate; finishUi, mhandler and the Twitter failure toast
	 * all use it.
	 */
	private static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK and callbackManager must exist before callback() registers with
		// LoginManager.
		FacebookSdk.sdkInitialize(this);
		callbackManager = CallbackManager.Factory.create();
		// requestWindowFeature has to run before setContentView, which comes later in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The Twitter key, secret and Google client id come from JFConfigUtil; Twitter is
		// initialised before setContentView inflates the TwitterLoginButton.
		TwitterConfig config = new TwitterConfig.Builder(this)
				.twitterAuthConfig(new TwitterAuthConfig(JFConfigUtil.getConfig().getTwitterKey(), JFConfigUtil.getConfig().getTwitterSecret()))
				.debug(true)
				.build();
		Twitter.initialize(config);
		// requestIdToken makes the signed-in account carry the ID token that handleSignInResult
		// sends for verification.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(JFConfigUtil.getConfig().getGoogleClientId())
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
		setContentView(R.layout.fendara_loginmainactivity);
		mContext = this;
		init();
		Intent intent = getIntent();
		// When the extra is absent, floatinit keeps its earlier static value.
		if (intent != null && intent.hasExtra("floatinit")) floatinit = intent.getStringExtra("floatinit");

		if (FendaRaPlatform.isShowLogo()) logo.setVisibility(View.VISIBLE);
		// Runs after init, because it sets a callback on loginButtontw, which init looks up.
		callback();
		AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
	}

	/**
	 * Finishes whatever instance mContext holds; mContext is null until the first onCreate, so an
	 * earlier call throws NullPointerException.
	 */
	@SuppressWarnings("deprecation")
	public static void finishUi() {
		((Activity) mContext).finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (FendaRaPlatform.isShowLogo()) logo.setVisibility(View.VISIBLE);
		else logo.setVisibility(View.GONE);

		// Example: if the channel map holds only "GOOGLE", fb and tw become GONE, gp becomes
		// VISIBLE and the loginwith row stays visible. An empty map hides the whole row.
		boolean loginwithShow = false;
		if (FendaRaApi.getThirdchannels().containsKey("FACEBOOK")) {
			loginwithShow = true;
			fb.setVisibility(View.VISIBLE);
		} else fb.setVisibility(View.GONE);
		if (FendaRaApi.getThirdchannels().containsKey("GOOGLE")) {
			loginwithShow = true;
			gp.setVisibility(View.VISIBLE);
		} else gp.setVisibility(View.GONE);
		if (FendaRaApi.getThirdchannels().containsKey("TWITTER")) {
			loginwithShow = true;
			tw.setVisibility(View.VISIBLE);
		} else tw.setVisibility(View.GONE);

		if (loginwithShow) loginwith.setVisibility(View.VISIBLE);
		else loginwith.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		// The trackers built in callback() start listening when they are constructed, so they are
		// stopped here.
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
		super.onDestroy();
	}

	private void init() {

		// Views are found by resource name through ResourcesUtil.getViewID, not by generated R
		// ids.
		login = (Button) findViewById(ResourcesUtil.getViewID(this, "login"));
		login.setOnClickListener(this);

		quickstart = (Button) findViewById(ResourcesUtil.getViewID(this, "quickstart"));
		quickstart.setOnClickListener(this);

		logo = (ImageView) findViewById(ResourcesUtil.getViewID(this, "logo"));
		logo.setOnClickListener(this);
		username = (TextView) findViewById(ResourcesUtil.getViewID(this, "username"));
		username.setOnClickListener(this);

		customerService = (TextView) findViewById(ResourcesUtil.getViewID(this, "customerService"));
		customerService.setOnClickListener(this);

		loginwith = (LinearLayout) findViewById(ResourcesUtil.getViewID(this, "loginwith"));
		loginwith0 = (TextView) findViewById(ResourcesUtil.getViewID(this, "loginwith0"));
		loginwith1 = (TextView) findViewById(ResourcesUtil.getViewID(this, "loginwith1"));
		loginwith2 = (TextView) findViewById(ResourcesUtil.getViewID(this, "loginwith2"));
		loginwith3 = (TextView) findViewById(ResourcesUtil.getViewID(this, "loginwith3"));
		loginButtonfb = (LoginButton) findViewById(ResourcesUtil.getViewID(this, "loginfb"));
		// The Facebook login asks for the user_friends read permission only.
		loginButtonfb.setReadPermissions(Arrays.asList("user_friends"));
		loginButtontw = (TwitterLoginButton) findViewById(ResourcesUtil.getViewID(this, "logintw"));

		fb = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "fb"));
		fb.setOnClickListener(this);
		tw = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "tw"));
		tw.setOnClickListener(this);
		gp = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "gp"));
		gp.setOnClickListener(this);

		// Both fonts are loaded from assets; Typeface.createFromAsset throws if a file is missing.
		boldFace = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
		regularFace = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");

		login.setTypeface(boldFace);
		quickstart.setTypeface(boldFace);
		loginwith0.setTypeface(regularFace);
		loginwith1.setTypeface(regularFace);
		loginwith2.setTypeface(regularFace);
		loginwith3.setTypeface(regularFace);
		customerService.setTypeface(regularFace);
	}

	private void callback() {
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// On success, a Graph "me" request for the token_for_business field runs
						// asynchronously, and that value becomes fbUserId.
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(
											JSONObject object,
											GraphResponse response) {
										try {
											fbUserId = object.get("token_for_business").toString();
										} catch (Exception e) {
											fbUserId = null;
											FendaRaPlatform.Log(LoginNewUserActivity.this, e.toString());
										}
										// Posted even when reading the field above fails; case 1
										// then skips verification, as fbUserId is null.
										mhandler.sendEmptyMessage(1);
									}
								});
						Bundle bundle = new Bundle();
						bundle.putString("fields", "token_for_business");
						// The fields parameter has to be set before executeAsync, or the response
						// would lack token_for_business.
						request.setParameters(bundle);
						request.executeAsync();

					}

					@Override
					public void onError(FacebookException e) {
						FendaRaPlatform.Log(LoginNewUserActivity.this, e.getMessage().toString());
					}

					@Override
					public void onCancel() {
						FendaRaPlatform.Log(LoginNewUserActivity.this, "Cancel");
					}
				});
		// Fires whenever the current Facebook token changes and keeps the token string and user id
		// for case 1.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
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

		loginButtontw.setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				// Reads the active session from TwitterCore rather than from result, then posts
				// message 4.
				TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();

				// 可以获取用户名，useId，token。
				twtoken = twitterSession.getAuthToken().token;
				twuid = String.valueOf(twitterSession.getUserId());
				twname = twitterSession.getUserName();

				mhandler.sendEmptyMessage(4);

			}
			@Override
			public void failure(TwitterException exception) {
				// Only failures whose message contains "Failed to get request token" show the
				// install-Twitter toast; other failures are silent.
				if (exception != null
						&& exception.getMessage().indexOf("Failed to get request token") >= 0)
					FendaRaGeneraryUsing
							.showToast(mContext, mContext.getString(R.string.OTKInstallTwitterFrist));
			}
		});
	}

	/**
	 * Built during field initialisation with no explicit Looper, so it binds to the thread that
	 * creates the activity, and the SDK calls run from handleMessage.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Channel codes passed to ThirdVerification: 100000 for Facebook here, 100002 for
			// Twitter, and 100001 for Google in handleSignInResult. Case 3 is never posted in this
			// class; mhandler is public and is handed to FendaRaApi.quickStart.
			switch (msg.what) {
			case 0:
				FendaRaApi.quickStart(mContext, mhandler);
				break;
			case 1:
				if (fbUserId != null) {
					// The gender argument is fixed at "male" for every channel, and fbUserAppId
					// fills the last argument.
					FendaRaApi.ThirdVerification(mContext, fbUserId, fbToken, fbUserName, "male", "100000", fbUserAppId);
				}
				break;
			case 3:
				screenshot();
				break;
			case 4:
				// Twitter has no app id here, so an empty string fills the last argument.
				FendaRaApi.ThirdVerification(mContext, twuid, twtoken, twname, "male", "100002", "");
				break;
			case 2:
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// These checks are independent ifs, not else-if; login, quick start, Facebook and Twitter
		// wait for FendaRaPlatform.isInit(), while customer service and Google sign-in do not.
		if (v.getId() == login.getId() && FendaRaPlatform.isInit()) {
			// finishUi finishes mContext, which is this activity when it was the last one created.
			startActivity(new Intent(this, LoginByPActivity.class));
			finishUi();
		}

		if (v.getId() == quickstart.getId() && FendaRaPlatform.isInit()) {
			mhandler.sendEmptyMessage(0);
		}

		if (v.getId() == customerService.getId()) {
			FendaRaGeneraryUsing.sendEmail(this);
		}

		if (v.getId() == fb.getId() && FendaRaPlatform.isInit()) {
			// Clicks on the image buttons are forwarded to the provider widgets, which start their
			// own login flows.
			loginButtonfb.performClick();
		}

		if (v.getId() == tw.getId() && FendaRaPlatform.isInit()) {
			loginButtontw.performClick();
		}

		if (v.getId() == gp.getId()) {
			// The Google result comes back through onActivityResult under RC_SIGN_IN.
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RC_SIGN_IN (1111) goes to the Google handler; every other request code is passed to both
		// the Facebook callback manager and the Twitter button.
		if (requestCode == RC_SIGN_IN)
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Pass the activity result to the Facebook login button.
			callbackManager.onActivityResult(requestCode, resultCode, data);

			// Pass the activity result to the twitter login button.
			loginButtontw.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
	{
		try
		{
			// getResult throws ApiException when sign-in failed. On success, the account id, ID
			// token and email go to ThirdVerification with channel 100001.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			mEmail = account.getEmail();

			//登录成功
			FendaRaApi.ThirdVerification(this, account.getId(), account.getIdToken(), mEmail, "male", "100001", "");
		}
		catch (ApiException e)
		{
			// 登录失败
			System.out.println("-----------signInResult:failed code=" + e.getStatusCode());
			// A failed Google sign-in is only printed; no handler message or user notice follows.
			e.printStackTrace();
		}
	}

	/**
	 * 处理异常
	 */
	public void handleException(final Exception e)
	{
		// The work is posted to the UI thread so that a dialog can be shown or an activity started
		// even when the exception was caught elsewhere. Exceptions of any other type are ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//第一次登录用户，异常处理
				if (e instanceof GooglePlayServicesAvailabilityException) {
					// The Google Play services APK is old, disabled, or not present.
					// Show a dialog created by Google Play services that allows
					// the user to update the APK
					int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
					// The dialog's request code 1002 differs from RC_SIGN_IN, so its result takes
					// the onActivityResult branch for other codes.
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, LoginNewUserActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					dialog.show();
				} else if (e instanceof UserRecoverableAuthException) {
					// Unable to authenticate, such as when the user has not yet granted
					// the app access to the account, but the user can fix this.
					// Forward the user to an activity in Google Play services.
					Intent intent = ((UserRecoverableAuthException) e).getIntent();
					startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				}
			}
		});
	}

	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	/**
	 * Links the startActivityForResult call in onClick to the Google branch of onActivityResult.
	 */
	static final int RC_SIGN_IN = 1111;

	private final static String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears floatinit and returns false without calling super.onKeyDown; every other key
		// gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			floatinit = "";
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void screenshot() {
		LayoutInflater inflater = getLayoutInflater();
		// Builds a dialog that cannot be cancelled, so the only way out is the confirm button.
		View view = inflater.inflate(R.layout.fendara_notice, (ViewGroup) findViewById(R.id.joyfunnoticedialog));
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		dialog.setCancelable(false);
		dialog.show();
		noticeTitle = (TextView) dialog.findViewById(R.id.notice_title);
		noticeMessage = (TextView) dialog.findViewById(R.id.notice_message);
		btnNoticeEnter = (Button) dialog.findViewById(R.id.btnNoticeEnter);

		// Title, message and button text are looked up by string-resource name through
		// ResourcesUtil.getStringId.
		noticeTitle.setText(getResources().getString(ResourcesUtil.getStringId(this, "OTKGuestNoticeTitle")));

		String noticeMessageStr = getResources().getString(ResourcesUtil.getStringId(this, "OTKGuestNoticeMessage"));
		// replaceAll reads its first argument as a regex and treats $ and \ as special in the
		// replacement; both placeholders contain only literal characters.
		noticeMessageStr = noticeMessageStr.replaceAll("###SUPPORT-EMAIL###", JFConfigUtil.getConfig().getSupportEmail());
		noticeMessageStr = noticeMessageStr.replaceAll("###UID###", FendaRaGeneraryUsing.getLastLoginUid(this));

		noticeMessage.setText(noticeMessageStr);

		btnNoticeEnter.setText(getResources().getString(ResourcesUtil.getStringId(this, "OTKGuestNoticeConfirm")));
		btnNoticeEnter.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Confirm captures the dialog's root view through GlobalScreenshot with an empty
				// completion Runnable, then dismisses the dialog and finishes the activity.
				GlobalScreenshot screenshot = new GlobalScreenshot(mContext);
				screenshot.takeScreenshot(btnNoticeEnter.getRootView(),
						new Runnable() {
							@Override
							public void run() {
							}
						},
						true, true);
				dialog.dismiss();
				finishUi();
			}
		});
	}
}
