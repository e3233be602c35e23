/*
 * Shows the signed-in user's account center. It offers buttons to enter the game, log out, change
 * the password, contact support, open more games, bind a phone or email, and bind whichever of
 * Facebook, Google or Twitter is not yet linked. onCreate sets up the three sign-in SDKs, then
 * initView finds the views, initData reads saved login state, and callback registers the
 * third-party listeners; onResume reloads the token and rebuilds the bind buttons. A successful
 * third-party sign-in stores ids and tokens, and FendaRaApi.BindVerification then links them to
 * the saved user id and token, either directly for Google or through mhandler for Facebook and
 * Twitter.
 */
package com.fendara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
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
import com.fendara.sdk.util.AccountInfo;
import com.fendara.sdk.util.AccountInfoTask;
import com.fendara.sdk.util.JFConfigUtil;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.ResourcesUtil;
import com.twitter.sdk.android.core.Callback;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so the single onClick sorts every registered view by
 * comparing view ids.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class LoginUserActivity extends Activity implements OnClickListener{
	
	// Loaded from assets in initView and applied to the buttons and labels there.
	private Typeface boldFace, regularFace;
	
	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
	
	// 请求到的token
	private static String lastToken;
	// 返回的userID
	public static String mEmail;
	// fbUserId holds the Graph API token_for_business value, fbToken and fbUserAppId come from the
	// access token tracker, fbUserName from the profile tracker, and the tw fields from the
	// Twitter session. Being static, they keep their values across instances until overwritten.
	private static String fbUserId = null, fbToken, fbUserName,
			fbUserAppId, twuid = null,twtoken,twname;

	// Sent as the account id in every bind request; static, so a new instance keeps the previous
	// value when nothing is saved.
	private static String lastUserID;
	// An empty string means no phone is bound; it picks the bind button label in initData and is
	// the number used for phone login in onClick.
	private String phone;
	private String lastUserName, lastUserpassword;

	// Keys FACEBOOK, GOOGLE or TWITTER for channels that already have a saved login type;
	// getNeedShowThirdChannel removes these keys from the available channels.
	private Map<String, String> bindThird;
	// Each login type stays "" unless initData finds a non-empty saved value.
	private String loginTypeFb = "";
	private String loginTypeGp = "";
	private String loginTypeTw = "";

	private Boolean isThirdLogin;
	// Hidden SDK buttons; the visible image buttons call performClick on them to start each
	// provider's own login flow.
	private LoginButton loginButtonfb;
	private TwitterLoginButton loginButtontw;
	private ProfileTracker profileTracker;
	private GoogleSignInClient mGoogleSignInClient;

	private AccessTokenTracker accessTokenTracker;
	// Receives Facebook results forwarded from onActivityResult and passes them to the
	// LoginManager callback registered in callback().
	private CallbackManager callbackManager;
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	// Request code for the Google sign-in intent; onActivityResult sends results with this code to
	// handleSignInResult.
	static final int RC_SIGN_IN = 1111;
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	private Button entergamebutton, logoutbutton, logoutyes, logoutno,
			bindbtn;
	private ImageButton tw, fb, gp;
	private ImageButton buttontwitter,buttonfacebook,buttontgoogle;
	private TextView customerService, username,
			bindthirrdtextview, revise, floatback, viewbackgound,moregame;
	// Row container shown only when all three channels are still unbound.
	private LinearLayout bindthirrdbutton;
	private Context mContext;
	private ImageView logo;
	// Order matters here: the Facebook SDK and callbackManager must exist before callback()
	// registers with them, and Twitter must be initialized before the layout holding the
	// TwitterLoginButton is inflated.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);
		callbackManager = CallbackManager.Factory.create();
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		// Key and secret come from JFConfigUtil.
		TwitterConfig config = new TwitterConfig.Builder(this)
				.twitterAuthConfig(
						new TwitterAuthConfig(JFConfigUtil.getConfig().getTwitterKey(),
								JFConfigUtil.getConfig()
										.getTwitterSecret()))
				.debug(true).build();
		Twitter.initialize(config);
		
		// Asks for an ID token for the configured client id plus the email, both of which
		// handleSignInResult sends to the bind call.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(JFConfigUtil.getConfig().getGoogleClientId())
                .requestEmail()
                .build();
		
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		setContentView(R.layout.fendara_loginuseractivity);

		mContext=this;
		
		Intent intent = getIntent();
		// Stored in the static LoginNewUserActivity.floatinit; initUI shows the back link only
		// when it equals "FloatView".
		if (intent != null && intent.hasExtra("floatinit")) {
			LoginNewUserActivity.floatinit = intent.getStringExtra("floatinit");
		}
		// initView must run first because initData writes to bindbtn.
		initView();
		initData();
		callback();
	}

	// Runs after onCreate and again on return from other screens, so the bind area is recomputed
	// each time.
	@Override
	protected void onResume() {
		super.onResume();
		// A password change on RevisePasswordActivity stores a new token; binds send the current one.
		lastToken = FendaRaGeneraryUsing.getLastLoginToken(this);
		initUI();
	}

	// Stops the two trackers created in callback().
	@Override
	protected void onDestroy() {
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
		super.onDestroy();
	}

	// / 获取从文件获取数据
	private void initData() {

		// A non-empty saved login type marks that channel as bound; for example a saved Facebook
		// type with empty Google and Twitter types gives bindThird {FACEBOOK=...}, leaving Google
		// and Twitter bindable.
		bindThird = new HashMap<String, String>();
		if (!"".equals(FendaRaGeneraryUsing.getLoginTypefb(LoginUserActivity.this))) {
			loginTypeFb = FendaRaGeneraryUsing.getLoginTypefb(LoginUserActivity.this); 
			bindThird.put("FACEBOOK", loginTypeFb);
		}
		if (!"".equals(FendaRaGeneraryUsing.getLoginTypegp(LoginUserActivity.this))) {
			loginTypeGp = FendaRaGeneraryUsing.getLoginTypegp(LoginUserActivity.this);
			bindThird.put("GOOGLE", loginTypeGp);
		}
		if (!"".equals(FendaRaGeneraryUsing.getLoginTypetw(LoginUserActivity.this))) {
			loginTypeTw = FendaRaGeneraryUsing.getLoginTypetw(LoginUserActivity.this);
			bindThird.put("TWITTER", loginTypeTw);
		}
		// Saved user name, uid, password and token only overwrite the fields when non-null;
		// otherwise earlier values stay.
		if (FendaRaGeneraryUsing.getLastLoginUser(this) != null) {
			lastUserName = FendaRaGeneraryUsing.getLastLoginUser(this);
		}
		if (FendaRaGeneraryUsing.getLastLoginUid(this) != null) {
			lastUserID = FendaRaGeneraryUsing.getLastLoginUid(this);
		}
		if (FendaRaGeneraryUsing.getLastLoginPassword(this) != null) {
			lastUserpassword = FendaRaGeneraryUsing.getLastLoginPassword(this);
		}
		if (FendaRaGeneraryUsing.getLastLoginToken(this) != null) {
			lastToken = FendaRaGeneraryUsing.getLastLoginToken(this);
		}
		isThirdLogin = FendaRaGeneraryUsing.getIsThirdLogin(LoginUserActivity.this);
		
		
		// If no phone is saved, the button offers phone binding. If the phone equals the user name
		// ignoring case, it offers email binding. Otherwise it is hidden. onClick later reads this
		// label to choose the destination.
		phone=FendaRaGeneraryUsing.getPhone(this);
		if (phone.equals("")){
			bindbtn.setText(mContext.getString(R.string.JFbindbtnphone));
		}else if (phone.equalsIgnoreCase(lastUserName)){
			bindbtn.setText(mContext.getString(R.string.JFbindbtnemail));
		}else {
			bindbtn.setVisibility(View.GONE);
		}
		
	}
	// Computes the unbound channels as those FendaRaApi reports minus the keys in bindThird. With
	// three unbound, the whole row shows. With two, the matching single buttons show. With one,
	// that button also gets a different drawable. With none, both the row and its label hide. The
	// single buttons are first reset to GONE so the state from an earlier call does not linger.
	private void initUI() {
		// 用户中心显示绑定第三方
		Map<String, String> needShowThirdChannel =  getNeedShowThirdChannel(FendaRaApi.getThirdchannels(), bindThird);
	
		username.setText(lastUserName);
		if (LoginNewUserActivity.floatinit.equals("FloatView")) {
			floatback.setVisibility(View.VISIBLE);
			floatback.setText(" "+getString(R.string.floatback));
		} else {
			floatback.setVisibility(View.INVISIBLE);
		}

		logo.setVisibility(View.VISIBLE);
		bindthirrdtextview.setVisibility(View.VISIBLE);
		viewbackgound.setVisibility(View.GONE);
		buttonfacebook.setVisibility(View.GONE);
		buttontgoogle.setVisibility(View.GONE);
		buttontwitter.setVisibility(View.GONE);

		if(needShowThirdChannel.size() == 3){//显示3个
			bindthirrdbutton.setVisibility(View.VISIBLE);
		}else if(needShowThirdChannel.size() == 2){//显示2 个
			
			if(needShowThirdChannel.containsKey("FACEBOOK")){
				buttonfacebook.setVisibility(View.VISIBLE);
			}
			if(needShowThirdChannel.containsKey("GOOGLE")){
				buttontgoogle.setVisibility(View.VISIBLE);
			}
			if(needShowThirdChannel.containsKey("TWITTER")){
				buttontwitter.setVisibility(View.VISIBLE);
			}
		}else if(needShowThirdChannel.size() == 1){//显示1 个
			if(needShowThirdChannel.containsKey("FACEBOOK")){
				buttonfacebook.setVisibility(View.VISIBLE);
				// In the single-channel case the drawable is looked up by name at runtime.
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
		}else if(needShowThirdChannel.size() == 0){//不显示
			bindthirrdbutton.setVisibility(View.GONE);
			bindthirrdtextview.setVisibility(View.GONE);
		}
	}	

	// / 类初始化
	@SuppressWarnings("deprecation")
	private void initView() {

		// Views are resolved by name through ResourcesUtil.getViewID, so these names must match
		// the layout; each clickable view is registered with this activity's onClick.
		entergamebutton = (Button) findViewById(ResourcesUtil.getViewID(this,
				"entergamebutton"));
		entergamebutton.setOnClickListener(this);

		logoutbutton = (Button) findViewById(ResourcesUtil.getViewID(this,
				"logoutbutton"));
		logoutbutton.setOnClickListener(this);
		
		logo = (ImageView) findViewById(ResourcesUtil.getViewID(this, "logo"));
		logo.setOnClickListener(this);
		

		// 用户中心用户名
		username = (TextView) findViewById(ResourcesUtil.getViewID(this,
				"username"));
		customerService = (TextView) findViewById(ResourcesUtil.getViewID(this,
				"customerService"));
		customerService.setOnClickListener(this);

		// 用户中心绑定第三方
		bindthirrdbutton = (LinearLayout) findViewById(ResourcesUtil.getViewID(
				this, "bindthirrdbutton"));
		bindthirrdtextview = (TextView) findViewById(ResourcesUtil.getViewID(
				this, "bindthirrdtextview"));

		// 用户中心修改密码
		revise = (TextView) findViewById(ResourcesUtil.getViewID(this, "revise"));
		revise.setOnClickListener(this);
		floatback = (TextView) findViewById(ResourcesUtil.getViewID(this,
				"floatback"));
		floatback.setOnClickListener(this);
		viewbackgound = (TextView) findViewById(ResourcesUtil.getViewID(this,
				"viewbackgound"));

		// facebook 绑定click
		loginButtonfb = (LoginButton) findViewById(ResourcesUtil.getViewID(this,
				"loginfb"));
		// Facebook login asks for the user_friends read permission.
		loginButtonfb.setReadPermissions(Arrays.asList("user_friends"));

		// twitter 绑定click
		loginButtontw = (TwitterLoginButton) findViewById(ResourcesUtil
				.getViewID(this, "logintw"));

		// 绑定按钮
		fb = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "fb"));
		fb.setOnClickListener(this);
		tw = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "tw"));
		tw.setOnClickListener(this);
		gp = (ImageButton) findViewById(ResourcesUtil.getViewID(this, "gp"));
		gp.setOnClickListener(this);

		buttonfacebook = (ImageButton) findViewById(ResourcesUtil.getViewID(
				this, "buttonfacebook"));
		buttonfacebook.setOnClickListener(this);
		buttontgoogle = (ImageButton) findViewById(ResourcesUtil.getViewID(
				this, "buttontgoogle"));
		buttontgoogle.setOnClickListener(this);
		buttontwitter = (ImageButton) findViewById(ResourcesUtil.getViewID(
				this, "buttontwitter"));
		buttontwitter.setOnClickListener(this);
		
		bindbtn=(Button)findViewById(ResourcesUtil.getViewID(this, "bindbutton"));
		bindbtn.setOnClickListener(this);
		
		moregame=(TextView)findViewById(ResourcesUtil.getViewID(this, "tvmoregame"));
		moregame.setOnClickListener(this);

		// createFromAsset throws if a font file is missing from assets.
		boldFace = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
		regularFace = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");

		// 设置字体
		logoutbutton.setTypeface(boldFace);
		entergamebutton.setTypeface(boldFace);
		username.setTypeface(regularFace);
		bindthirrdtextview.setTypeface(regularFace);
		revise.setTypeface(regularFace);
		customerService.setTypeface(regularFace);
		floatback.setTypeface(regularFace);

	}

	// / 用户中心各个按钮点击事件处理
	@Override
	public void onClick(View v) {

		// The saved password is read again because it may have changed since initData. An empty
		// password goes to enterGameWithThirdPart. Otherwise the saved login way picks phone login
		// with the saved region, or email login; any other way does nothing.
		if (v.getId() == entergamebutton.getId()) { // 点击enter global
													// GAMEBUTTON
			if (FendaRaGeneraryUsing.getLastLoginPassword(this) != null) {
				lastUserpassword = FendaRaGeneraryUsing.getLastLoginPassword(this);
			}
			
			if (lastUserpassword.equals("")) { // 免登录
				
				FendaRaApi.enterGameWithThirdPart(this);
			} else { // 普通登陆免登陆
				
				String type=FendaRaGeneraryUsing.getLoginWay(this);
				String area=FendaRaGeneraryUsing.getPhoneLocale(this);
					if (type.equalsIgnoreCase("phone")){
						FendaRaApi.loginPhone(this, phone,area, lastUserpassword, true);
					} else if (type.equalsIgnoreCase("email")){
						FendaRaApi.login(this, lastUserName, lastUserpassword,true);
					}
			}
		}

		// The logout confirmation buttons are looked up after show(), once the dialog's content
		// view is installed.
		if (v.getId() == logoutbutton.getId()) { // 注销切换账号

			LayoutInflater lay = getLayoutInflater();
			View dialogView = lay.inflate(R.layout.fendara_logoutnotice,
					(ViewGroup) findViewById(R.id.joyfunlogoutdialog));
			final AlertDialog dialog = new AlertDialog.Builder(this).setView(
					dialogView).create();
			dialog.show();

			logoutyes = (Button) dialog.findViewById(R.id.btnlogoutyes);
			logoutno = (Button) dialog.findViewById(R.id.btnlogoutno);

			logoutyes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// Takes the game offline if it is marked in-game, clears saved data, marks the
					// platform logged out, signs out of Facebook, then notifies the game's login
					// callback before closing.
					if (FendaRaPlatform.getLoginGame()) {
						FendaRaPlatform.getInstance().offLine(LoginUserActivity.this);
						FendaRaPlatform.setLoginGame(false);
					}

					// 注销之后不应该保存任何数据
					FendaRaGeneraryUsing.cleanData(LoginUserActivity.this);

					FendaRaPlatform.setLogin(false);

					// LoginManager is touched only when the Facebook SDK is initialized.
					if (FacebookSdk.isInitialized()) {
						LoginManager.getInstance().logOut();
					}
					FendaRaPlatform.getInstance().getLoginCallback().onLogOut();
					dialog.dismiss();
					finish();
				}
			});

			logoutno.setOnClickListener(new OnClickListener() { // 取消

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();

						}
					});
		}
		
		if (v.getId() == customerService.getId()) {//Customer Service 
			FendaRaGeneraryUsing.sendEmail(this);
		}
		
		if (v.getId() == revise.getId()) {
			// 修改用户密码
			startActivity(new Intent(LoginUserActivity.this, 
					RevisePasswordActivity.class ));
			
		}
		
		
		
		// Clicking the hidden LoginButton runs the Facebook login, whose result reaches the
		// callback registered in callback().
		if (v.getId() == fb.getId()||v.getId() == buttonfacebook.getId()) {
			// fb 绑定
			loginButtonfb.performClick();
		}

		// The result returns to onActivityResult under RC_SIGN_IN.
		if (v.getId() == gp.getId()) {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
		
		if (v.getId() == tw.getId()||v.getId() == buttontwitter.getId()) {
			loginButtontw.performClick();
		}

		// Clearing floatinit stops the back link from showing on later screens before this one
		// closes.
		if (v.getId() == floatback.getId()) {// floatback
			
			LoginNewUserActivity.floatinit = "";
			mhandler.sendEmptyMessage(2);
			finish();
		
		}

		if (v.getId() == buttontgoogle.getId()) {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
		
		// The destination depends on the label set in initData: the phone label opens phone
		// binding and any other label opens email binding; both close this screen.
		if (v.getId() == bindbtn.getId()) {
			if(bindbtn.getText().equals(mContext.getString(R.string.JFbindbtnphone))){
				startActivity(new Intent(LoginUserActivity.this,BindPhoneNoPwActivity.class));
				finish();
			}else {
				startActivity(new Intent(LoginUserActivity.this,BindEmailNoPwActivity.class));
				finish();
			}
			
		}
		
		// Hands the configured more-games URL to the game's login callback, then closes.
		if (v.getId() == moregame.getId()) {
			String url = JFConfigUtil.getConfig().getMoreGameUrl();

				FendaRaPlatform.getInstance().getLoginCallback().onMoreGame(url);
			finish();
		}
	}

	// For Facebook, a successful login triggers an async Graph request for token_for_business,
	// whose completion stores fbUserId (null on any error) and posts message 1. The access token
	// and profile trackers, which start tracking when constructed, fill fbToken, fbUserAppId and
	// fbUserName for that message. For Twitter, success copies token, user id and name from the
	// active session and posts message 3.
	private void callback() {

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						FendaRaPlatform.Log(
								mContext,
								loginResult.getAccessToken().toString());

						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
											GraphResponse response) {
										try {
											fbUserId = object.get(
													"token_for_business")
													.toString();
										} catch (Exception e) {
											fbUserId = null;
											FendaRaPlatform.Log(
													LoginUserActivity.this,
													e.toString());
										}
										// The bind itself is left to mhandler, which skips it when
										// fbUserId could not be read.
										mhandler.sendEmptyMessage(1);
									}
								});

						Bundle parameters = new Bundle();
						// Limits the Graph response to the token_for_business field.
						parameters.putString("fields", "token_for_business"); // Parameters
																				// that
																				// will
																				// be
																				// sent
																				// to
																				// the
																				// request
						request.setParameters(parameters);
						request.executeAsync();

					}

					@Override
					public void onCancel() {
						FendaRaPlatform.Log(mContext, "Cancel");
					}

					@Override
					public void onError(FacebookException e) {
						FendaRaPlatform.Log(mContext, e.getMessage().toString());
					}
				});

		accessTokenTracker = new AccessTokenTracker() {

			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {

				// A null token, such as after logout, leaves the previous values in place.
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
				TwitterSession session = TwitterCore.getInstance()
						.getSessionManager().getActiveSession();
				TwitterAuthToken authToken = session.getAuthToken();
				twtoken = authToken.token;
				twuid = String.valueOf(session.getUserId());
				twname = session.getUserName();
				mhandler.sendEmptyMessage(3);
			}

			@Override
			public void failure(TwitterException exception) {

				// Only a failure to get a request token shows a toast; other Twitter failures are
				// silent.
				if (exception != null
						&& exception.getMessage().indexOf(
								"Failed to get request token") >= 0) {
					FendaRaGeneraryUsing.showToast(mContext,
							mContext.getString(R.string.OTKInstallTwitterFrist));
				}
			}
		});
	}

	// Google results return early so Facebook and Twitter never see them; other results go to
	// Facebook's callbackManager and the TwitterLoginButton, which act on their own request codes.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
            return;
		}

		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		loginButtontw.onActivityResult(requestCode, resultCode, data);

	}

	// getResult throws ApiException when sign-in failed or was cancelled, and then only the status
	// code is printed and no bind is sent. On success the Google account id, ID token and email go
	// to BindVerification, with the email also in the name position; this path passes 100001,
	// whereas the Facebook and Twitter paths pass 100000 and 100002.
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mEmail = account.getEmail();
            FendaRaApi.BindVerification(mContext, lastUserID, lastToken, account.getId(), 
					account.getIdToken(), mEmail, "male", 
					"100001", "", mhandler);
            
        } catch (ApiException e) {
            System.out.println("-----------signInResult:failed code=" + e.getStatusCode());
        }
    }

	// Posts to the UI thread so the dialog or intent can be shown from any caller thread. A Play
	// Services availability error shows the Play Services error dialog, a user-recoverable auth
	// error starts its recovery intent, and any other exception is ignored.
	public void handleException(final Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (e instanceof GooglePlayServicesAvailabilityException) {
					GooglePlayServicesUtil.getErrorDialog(
							((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode(),
							LoginUserActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR).show();
				} else if (e instanceof UserRecoverableAuthException) {
					Intent intent = ((UserRecoverableAuthException) e).getIntent();
					startActivityForResult(intent,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				}
			}
		});
	}

	// / 处理各种消息
	public Handler mhandler = new Handler() {

		// mhandler is created while the activity is built on the main thread, so these cases run
		// there; it is also passed to BindVerification and AccountInfo. Message 1 binds Facebook
		// only if fbUserId was read, message 3 binds Twitter with the session values, message 5
		// recreates the activity, and any other code does nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1:// FaceBook

				if (fbUserId != null) {

					FendaRaApi.BindVerification(mContext, lastUserID,
							lastToken, fbUserId, fbToken, fbUserName, "male",
							"100000", fbUserAppId, mhandler);
				}
				break;

			case 3: // twitter
				
				FendaRaApi.BindVerification(mContext, lastUserID,
						lastToken, twuid, twtoken, twname, "male",
						"100002", "", mhandler);
				break;

			// Recreating reruns onCreate, so the bind state is read again from saved data; a
			// failure is only logged.
			case 5:
				try {
					LoginUserActivity.this.recreate();
				} catch (Exception e) {
					Log.e("LoginUserActivity", "recreate activity error");
				}
				break;
			}
		}
	};

	// Builds an AccountInfo task for the given email and scope that reports through mhandler.
	private AccountInfoTask getTask(LoginUserActivity activity, String email,
			String scope) {

		return new AccountInfo(activity, email, scope, mhandler);

	}

	// The back key returns false without calling super, so it does not close this screen and the
	// user leaves through the buttons.
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode ==KeyEvent.KEYCODE_BACK){  
			return false;  
        }else{  
            return super.onKeyDown(keyCode, event);  
        }  
    }  
	
	// Copies every available channel, then removes each key found in bindThirds; for example
	// available {FACEBOOK, GOOGLE, TWITTER} with bindThirds {GOOGLE} gives {FACEBOOK, TWITTER}, so
	// two buttons show. Removal happens on the copy while the original is iterated, so neither
	// input map changes.
	private Map<String,String> getNeedShowThirdChannel(Map<String,String> showThirdChannels,Map<String,String> bindThirds){
		
		Map<String,String> needShowThirdChannel = new HashMap<>();
		needShowThirdChannel.putAll(showThirdChannels);
		
		Iterator<Entry<String, String>> allThirdIterator = showThirdChannels.entrySet().iterator();
		while(allThirdIterator.hasNext()){
			Entry<String, String> entry = allThirdIterator.next();
			if(bindThirds.containsKey(entry.getKey())){
				needShowThirdChannel.remove(entry.getKey());
			}
		}
		
		return needShowThirdChannel;
		
	}

}
