/*
 * Exercises the login screen's paths against the stub server: quick start, sign-up and login by
 * phone and by email, refusal of empty fields, password reset by code, and Facebook, Google and
 * Twitter sign-in. Each test follows screens with the base class's open and next helpers and
 * checks both the uid the AuthRecorder received and the matching server account. Errors are
 * checked by toast text: local validation toasts are read at once, server messages are awaited
 * because they come back asynchronously. settle is used where a request must not have been sent,
 * before asserting that no account appeared.
 */
package com.fendara.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.stub.FendaRaStubServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login screen's quick start, email and phone accounts, forgotten passwords, third parties. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenTestBase {

	@Test
	public void quickStartMakesAGuestWhoseNoticeIsSavedAsPicture() {
		// loginGuest returns the login screen it used, so the test can check the saved picture and
		// finishing on it.
		LoginNewUserActivity screen = TestSupport.loginGuest(game, auth);
		String uid = auth.result.getUserId();
		// The token handed to the game equals the one the server stored for that uid.
		assertEquals(server.findAccount(uid).getToken(), auth.result.getToken());
		// Running the main looper shows the notice dialog queued after the guest login.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		String message = ((TextView) notice.findViewById(R.id.notice_message)).getText().toString();
		// The message is passed as the assertion message so a failure prints it; it must name both
		// the uid and the support address.
		assertTrue(message, message.contains(uid) && message.contains("support@example.com"));
		notice.findViewById(R.id.btnNoticeEnter).performClick();
		File dir = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir can return null when external storage is unavailable, so the
		// internal files directory is checked instead.
		if (dir == null) dir = new File(screen.getFilesDir(), Environment.DIRECTORY_PICTURES);
		// Clicking enter saved the notice as an image: the first file in the pictures directory
		// has a .png name.
		assertTrue(dir.list()[0].endsWith(".png"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signUpAndLogInByPhoneAndByEmail() {
		TestSupport.init(game);
		LoginNewUserActivity start = doLogin(LoginNewUserActivity.class);
		click(start, R.id.login);
		LoginByPActivity byPhone = next(start, LoginByPActivity.class).get();
		type(byPhone, R.id.countrycode, "49");
		type(byPhone, R.id.phone, "1701234567");
		type(byPhone, R.id.password, "phone-pw");
		click(byPhone, R.id.signupbtn);
		// Sign-up logs in at once; the server then finds the account by phone number and keeps the
		// country code apart from it.
		String phoneUid = awaitLogin();
		FendaRaStubServer.Account account = server.findAccount("1701234567");
		assertEquals(phoneUid, account.getUid());
		assertEquals("49", account.getCountryCode());
		assertTrue(byPhone.isFinishing());

		// The finished phone screen still answers clicks, so the test switches to the email screen
		// from it.
		click(byPhone, R.id.toemail);
		LoginActivity byEmail = next(byPhone, LoginActivity.class).get();
		type(byEmail, R.id.email, "erin@example.com");
		type(byEmail, R.id.password, "mail-pw");
		click(byEmail, R.id.signupbtn);
		String mailUid = awaitLogin();
		assertEquals(mailUid, server.findAccount("erin@example.com").getUid());
		// Phone and email sign-ups create two separate accounts.
		assertNotEquals(phoneUid, mailUid);

		// open builds a screen directly, without doLogin, to log in to the existing accounts.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.email, "erin@example.com");
		type(login, R.id.password, "mail-pw");
		click(login, R.id.loginbtn);
		assertEquals(mailUid, awaitLogin());
		LoginByPActivity phoneLogin = open(LoginByPActivity.class);
		type(phoneLogin, R.id.countrycode, "49");
		type(phoneLogin, R.id.phone, "1701234567");
		type(phoneLogin, R.id.password, "phone-pw");
		click(phoneLogin, R.id.loginbtn);
		assertEquals(phoneUid, awaitLogin());
	}

	@Test
	public void loginErrorsShowTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
		TestSupport.init(game);
		doLogin(LoginNewUserActivity.class);
		LoginActivity screen = open(LoginActivity.class);
		type(screen, R.id.email, "erin@example.com");
		click(screen, R.id.signupbtn);
		// Sign-up without a password is refused locally with a toast.
		assertEquals(screen.getString(R.string.scr_need_password), toast());
		// settle leaves time for any answer; the account must still be absent, proving no sign-up
		// request was sent.
		settle();
		assertNull(server.findAccount("erin@example.com"));
		signUpByEmail("erin@example.com", "mail-pw");

		type(screen, R.id.password, "other-pw");
		click(screen, R.id.loginbtn);
		// Wrong password and duplicate sign-up come back as the server's messages, and the screen
		// stays open after both.
		awaitToast("Wrong password");
		click(screen, R.id.signupbtn);
		awaitToast("This email is already registered");
		assertFalse(screen.isFinishing());
		type(screen, R.id.email, "");
		click(screen, R.id.loginbtn);
		assertEquals(screen.getString(R.string.scr_need_email), toast());

		LoginByPActivity byPhone = open(LoginByPActivity.class);
		type(byPhone, R.id.phone, "1701234567");
		type(byPhone, R.id.password, "phone-pw");
		click(byPhone, R.id.signupbtn);
		// Without a country code the phone sign-up is refused locally, and again no account
		// appears after settling.
		assertEquals(screen.getString(R.string.scr_need_phone), toast());
		settle();
		assertNull(server.findAccount("1701234567"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheRightCodeOnly() {
		TestSupport.init(game);
		doLogin(LoginNewUserActivity.class);
		signUpByEmail("erin@example.com", "old-pw");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.forgot);
		GetVerifyCodeActivity forgot = next(login, GetVerifyCodeActivity.class).get();
		type(forgot, R.id.email, "erin@example.com");
		final Button getCode = (Button) forgot.findViewById(R.id.getcode);
		getCode.performClick();
		// Asking for a code disables the button and shows the countdown starting at 60.
		TestSupport.idleUntil(() -> !getCode.isEnabled());
		assertEquals(forgot.getString(R.string.scr_countdown, 60), getCode.getText().toString());

		// The SDK's static verifyCode stays empty; the test reads the code from the server record,
		// as a user would from the mail.
		assertEquals("", FendaRaApi.verifyCode);
		String mailed = server.findAccount("erin@example.com").getVerifyCode();
		// The real code with an x in front is refused, and the password on the server stays
		// unchanged.
		type(forgot, R.id.code, "x" + mailed);
		type(forgot, R.id.newpassword, "new-pw");
		click(forgot, R.id.resetbtn);
		awaitToast("Wrong verification code");
		assertEquals("old-pw", server.findAccount("erin@example.com").getPassword());
		type(forgot, R.id.code, mailed);
		click(forgot, R.id.resetbtn);
		// The right code resets the password and returns to the login screen.
		next(forgot, LoginNewUserActivity.class);
		assertEquals("new-pw", server.findAccount("erin@example.com").getPassword());
		// After 60 seconds of main-looper time the countdown ends and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isEnabled());

		LoginActivity again = open(LoginActivity.class);
		type(again, R.id.email, "erin@example.com");
		type(again, R.id.password, "old-pw");
		click(again, R.id.loginbtn);
		awaitToast("Wrong password");
		type(again, R.id.password, "new-pw");
		click(again, R.id.loginbtn);
		awaitLogin();

		signUpByPhone("49", "1701234567", "old-pw");
		LoginByPActivity byPhone = open(LoginByPActivity.class);
		click(byPhone, R.id.forgot);
		GetVerifyCodeByPActivity forgotP = next(byPhone, GetVerifyCodeByPActivity.class).get();
		type(forgotP, R.id.countrycode, "49");
		type(forgotP, R.id.phone, "1701234567");
		final Button getCodeP = (Button) forgotP.findViewById(R.id.getcode);
		getCodeP.performClick();
		TestSupport.idleUntil(() -> !getCodeP.isEnabled());
		// The phone reset works the same way, with the code read from the server record for that
		// number.
		type(forgotP, R.id.code, server.findAccount("1701234567").getVerifyCode());
		type(forgotP, R.id.newpassword, "new-pw");
		click(forgotP, R.id.resetbtn);
		next(forgotP, LoginNewUserActivity.class);
		assertEquals("new-pw", server.findAccount("1701234567").getPassword());
	}

	@Test
	public void thirdPartyLoginsFindTheSameAccountTheSecondTime() throws Exception {
		TestSupport.init(game);
		doLogin(LoginNewUserActivity.class);
		LoginManager.setDeviceUser(new JSONObject().put("token", "fb-token").put("id", "fb-app-7")
				.put("name", "Fay").put("token_for_business", "fb-biz-7"));
		TwitterCore.getInstance().getSessionManager().setActiveSession(
				new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 4242L, "tess"));
		// Each call opens a new login screen; the first three logins each create an account.
		String fb = thirdPartyLogin(R.id.fb);
		String google = thirdPartyLogin(R.id.gp);
		String twitter = thirdPartyLogin(R.id.tw);
		assertEquals("fb-biz-7", server.findAccount(fb).getThirdPartyUid("100000"));
		assertEquals("g-42", server.findAccount(google).getThirdPartyUid("100001"));
		assertEquals("gail@example.com", server.findAccount(google).getNickname());
		assertEquals("4242", server.findAccount(twitter).getThirdPartyUid("100002"));
		// The three parties produce three different accounts.
		assertTrue(!fb.equals(google) && !google.equals(twitter) && !fb.equals(twitter));
		// Logging in a second time through each party returns the uid of the account it created
		// the first time.
		assertEquals(fb, thirdPartyLogin(R.id.fb));
		assertEquals(google, thirdPartyLogin(R.id.gp));
		assertEquals(twitter, thirdPartyLogin(R.id.tw));
	}

	/**
	 * Opens the login screen and clicks the given button; for Google it also feeds back the
	 * sign-in result. It waits for the login answer and requires the screen to have finished.
	 */
	private String thirdPartyLogin(int button) {
		LoginNewUserActivity screen = open(LoginNewUserActivity.class);
		click(screen, button);
		if (button == R.id.gp) {
			Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInAccount.resultIntent(signIn, "g-42", "gail@example.com"));
		}
		String uid = awaitLogin();
		assertTrue(screen.isFinishing());
		return uid;
	}
}
