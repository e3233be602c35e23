/*
 * Drives the account-centre screens end to end under Robolectric against the stub server. Each
 * test first logs in as a guest or signs up, has the game call doLogin to reach the guest or user
 * centre, then clicks and types through binding, password change, logout and email verification.
 * Results are checked on two sides: the login answer the AuthRecorder receives and the account
 * records the stub server holds. Every click that starts a screen is followed with next, so a test
 * must follow the screens in the order the SDK starts them. logOut confirms the logout dialog and
 * resets the recorder's logout count, so a later logOut again expects exactly one.
 */
package com.fendara.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.stub.FendaRaStubServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The guest centre, the user centre and email verification. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest extends ScreenTestBase {

	@Test
	public void guestSeesMoreGamesEntersGameThenBindsAPhoneAndGetsTheUserCentre() {
		// loginGuest completes the quick start itself; awaitLogin then takes the uid and clears
		// the result, so the next awaitLogin waits for a fresh answer.
		TestSupport.loginGuest(game, auth);
		String guest = awaitLogin();
		// More games only records its url on the recorder and starts no screen, so the test
		// reopens the centre with a second doLogin.
		click(doLogin(LoginGuestActivity.class), R.id.tvmoregame);
		assertEquals(FendaRaStubServer.BASE_URL + "/moregames", auth.moreGameUrl);
		LoginGuestActivity centre = doLogin(LoginGuestActivity.class);
		click(centre, R.id.entergamebutton);
		// Entering the game answers the game with the same guest uid and finishes the centre.
		assertEquals(guest, awaitLogin());
		assertTrue(centre.isFinishing());

		// With a stored guest login, doLogin opens the guest centre again, not the login screen.
		centre = doLogin(LoginGuestActivity.class);
		click(centre, R.id.bindbutton);
		// next throws an AssertionError naming the started class if the bind button started
		// anything other than BindPhoneActivity.
		BindPhoneActivity bind = next(centre, BindPhoneActivity.class).get();
		type(bind, R.id.countrycode, "49");
		type(bind, R.id.phone, "1701234567");
		type(bind, R.id.password, "phone-pw");
		click(bind, R.id.bindbtn);
		next(bind, LoginUserActivity.class);
		// The account is looked up by the guest uid, so binding gave the guest a phone and
		// password without changing its uid.
		FendaRaStubServer.Account account = server.findAccount(guest);
		assertEquals("1701234567", account.getPhone());
		assertEquals("phone-pw", account.getPassword());
		// Once the account is bound, doLogin leads to the user centre instead of the guest centre.
		doLogin(LoginUserActivity.class);
	}

	@Test
	public void forcedBindingSendsTheGuestToBindAnEmailFirst() {
		// With forced binding, entering the game stops at a notice instead of answering the game.
		server.setForceBindAcc(true);
		TestSupport.loginGuest(game, auth);
		String guest = awaitLogin();
		LoginGuestActivity centre = doLogin(LoginGuestActivity.class);
		click(centre, R.id.entergamebutton);
		EnterNoticeActivity notice = next(centre, EnterNoticeActivity.class).get();
		click(notice, R.id.bindbtn);
		BindPhoneActivity byPhone = next(notice, BindPhoneActivity.class).get();
		// toemail switches from the phone form to the email form.
		click(byPhone, R.id.toemail);
		BindAccountActivity bind = next(byPhone, BindAccountActivity.class).get();
		type(bind, R.id.email, "gus@example.com");
		type(bind, R.id.password, "mail-pw");
		click(bind, R.id.bindbtn);
		next(bind, LoginUserActivity.class);
		// The email account carries the guest's uid: binding turned the guest into that account
		// rather than creating a new one.
		assertEquals(guest, server.findAccount("gus@example.com").getUid());
		// No login answer reached the game on this path, because the test never passes the notice
		// into the game.
		assertTrue(auth.result == null);
	}

	@Test
	public void guestBindsFacebookTwitterAndGoogleThenLogsOut() throws Exception {
		TestSupport.loginGuest(game, auth);
		String guest = awaitLogin();
		// The game starts again: the centre opens from the stored login, with no login answer in memory.
		TestSupport.set(FendaRaApi.class, "loginResult", null);
		// setDeviceUser and setActiveSession stage the identities that the Facebook and Twitter
		// test doubles hand back when the buttons are clicked.
		LoginManager.setDeviceUser(new JSONObject().put("token", "fb-token").put("id", "fb-app-7")
				.put("name", "Fay").put("token_for_business", "fb-biz-7"));
		TwitterCore.getInstance().getSessionManager().setActiveSession(
				new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 4242L, "tess"));
		FendaRaPlatform.doLogin(game, auth);
		// The controller is kept rather than the activity, because centre.get() is read again
		// after each bind to reach the current instance.
		ActivityController<LoginGuestActivity> centre = next(game, LoginGuestActivity.class);
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.bindthirrdbutton).getVisibility());
		final LoginGuestActivity before = centre.get();
		click(before, R.id.buttonfacebook);
		// The controller only holds a new instance once the screen has been recreated, so waiting
		// for a different instance tells the test that the bind answer arrived.
		TestSupport.idleUntil(() -> centre.get() != before);
		assertEquals("fb-biz-7", server.findAccount(guest).getThirdPartyUid("100000"));
		// Each bound party's button is hidden and the next party's button shown, so the three
		// binds must run in this order.
		assertEquals(View.GONE, centre.get().findViewById(R.id.buttonfacebook).getVisibility());
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.buttontwitter).getVisibility());
		final LoginGuestActivity second = centre.get();
		click(second, R.id.buttontwitter);
		TestSupport.idleUntil(() -> centre.get() != second);
		assertEquals("4242", server.findAccount(guest).getThirdPartyUid("100002"));
		assertEquals(View.GONE, centre.get().findViewById(R.id.buttontwitter).getVisibility());
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.buttontgoogle).getVisibility());
		final LoginGuestActivity third = centre.get();
		click(third, R.id.buttontgoogle);
		// Google sign-in runs as an activity for result: the test takes that intent and feeds back
		// a signed-in account with id g-42.
		Intent signIn = shadowOf(third).getNextStartedActivityForResult().intent;
		shadowOf(third).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInAccount.resultIntent(signIn, "g-42", "gail@example.com"));
		TestSupport.idleUntil(() -> centre.get() != third);
		assertEquals("g-42", server.findAccount(guest).getThirdPartyUid("100001"));
		// The stored last-login uid is still the guest's, so binding third parties did not switch
		// accounts.
		assertEquals(guest, FendaRaGeneraryUsing.getLastLoginUid(game));
		// With only third parties bound, doLogin still opens the guest centre.
		doLogin(LoginGuestActivity.class);

		logOut(centre.get());
		// Logout leaves the stored last-login uid empty, which is why the next doLogin falls back
		// to the new-user login screen.
		assertEquals("", FendaRaGeneraryUsing.getLastLoginUid(game));
		doLogin(LoginNewUserActivity.class);
	}

	@Test
	public void userCentreEntersGameChangesPasswordBindsFacebookAddsPhoneAndLogsOut() throws Exception {
		TestSupport.init(game);
		doLogin(LoginNewUserActivity.class);
		// Signing up stores the login, so the following doLogin opens the user centre.
		String uid = signUpByEmail("erin@example.com", "old-pw");
		FendaRaPlatform.doLogin(game, auth);
		ActivityController<LoginUserActivity> shown = next(game, LoginUserActivity.class);
		LoginUserActivity centre = shown.get();
		click(centre, R.id.entergamebutton);
		assertEquals(uid, awaitLogin());

		click(centre, R.id.revise);
		RevisePasswordActivity revise = next(centre, RevisePasswordActivity.class).get();
		type(revise, R.id.oldpassword, "wrong-pw");
		type(revise, R.id.newpassword, "new-pw");
		type(revise, R.id.newpassword2, "new-px");
		click(revise, R.id.savebtn);
		// Mismatched new passwords are caught on the screen itself: the toast is there at once and
		// can be read without waiting.
		assertEquals(revise.getString(R.string.scr_password_mismatch), toast());
		type(revise, R.id.newpassword2, "new-pw");
		click(revise, R.id.savebtn);
		// The old-password check comes from the server, whose message arrives later, hence
		// awaitToast instead of toast.
		awaitToast("The old password is wrong");
		type(revise, R.id.oldpassword, "old-pw");
		click(revise, R.id.savebtn);
		// Only a successful change finishes the password screen.
		TestSupport.idleUntil(() -> revise.isFinishing());
		assertEquals("new-pw", server.findAccount(uid).getPassword());
		click(centre, R.id.entergamebutton);
		assertEquals(uid, awaitLogin());
		// Back from the password change, Facebook binds with the new token; the password still enters the game.
		LoginManager.setDeviceUser(new JSONObject().put("token", "fb-token").put("id", "fb-app-7")
				.put("name", "Fay").put("token_for_business", "fb-biz-7"));
		// Pausing and resuming the same controller brings the centre back to the front, as when
		// returning from the password screen.
		shown.pause().resume();
		click(centre, R.id.buttonfacebook);
		// The Facebook bind here is awaited by polling the server record for the staged business
		// id.
		TestSupport.idleUntil(() -> "fb-biz-7".equals(server.findAccount(uid).getThirdPartyUid("100000")));

		// A fresh doLogin still opens the user centre, and entering the game gives the same uid
		// after the Facebook bind.
		centre = doLogin(LoginUserActivity.class);
		click(centre, R.id.entergamebutton);
		assertEquals(uid, awaitLogin());
		// For an email account without a phone the bind button is labelled for adding a phone.
		assertEquals(centre.getString(R.string.JFbindbtnphone), ((Button) centre.findViewById(R.id.bindbutton)).getText());
		click(centre, R.id.bindbutton);
		// An account that already has a password binds its phone on a form without a password
		// field.
		BindPhoneNoPwActivity addPhone = next(centre, BindPhoneNoPwActivity.class).get();
		type(addPhone, R.id.countrycode, "49");
		type(addPhone, R.id.phone, "1701234567");
		click(addPhone, R.id.bindbtn);
		centre = next(addPhone, LoginUserActivity.class).get();
		assertEquals("1701234567", server.findAccount(uid).getPhone());
		// With a phone added as well, the bind button is hidden.
		assertEquals(View.GONE, centre.findViewById(R.id.bindbutton).getVisibility());
		logOut(centre);
		doLogin(LoginNewUserActivity.class);
	}

	@Test
	public void phoneUserEntersGameAndAddsAnEmail() {
		TestSupport.init(game);
		doLogin(LoginNewUserActivity.class);
		String uid = signUpByPhone("49", "1701234567", "phone-pw");
		LoginUserActivity centre = doLogin(LoginUserActivity.class);
		click(centre, R.id.entergamebutton);
		assertEquals(uid, awaitLogin());
		click(centre, R.id.bindbutton);
		// For a phone account the bind button leads to adding an email, again without a password.
		BindEmailNoPwActivity addEmail = next(centre, BindEmailNoPwActivity.class).get();
		click(addEmail, R.id.bindbtn);
		// An empty email is refused on the screen with a toast, before any request.
		assertEquals(addEmail.getString(R.string.scr_need_email), toast());
		type(addEmail, R.id.email, "pia@example.com");
		click(addEmail, R.id.bindbtn);
		next(addEmail, LoginUserActivity.class);
		assertEquals(uid, server.findAccount("pia@example.com").getUid());
	}

	@Test
	public void facebookUserWithEmailEntersGameThroughTheStoredThirdPartyLogin() throws Exception {
		TestSupport.init(game);
		LoginManager.setDeviceUser(new JSONObject().put("token", "fb-token").put("id", "fb-app-7")
				.put("name", "Fay").put("token_for_business", "fb-biz-7"));
		// Clicking fb on the login screen signs in with the staged Facebook user and creates an
		// account.
		click(doLogin(LoginNewUserActivity.class), R.id.fb);
		String uid = awaitLogin();
		// An account known only through Facebook still gets the guest centre.
		LoginGuestActivity centre = doLogin(LoginGuestActivity.class);
		click(centre, R.id.bindbutton);
		BindPhoneActivity byPhone = next(centre, BindPhoneActivity.class).get();
		click(byPhone, R.id.toemail);
		BindAccountActivity bind = next(byPhone, BindAccountActivity.class).get();
		type(bind, R.id.email, "fay@example.com");
		type(bind, R.id.password, "mail-pw");
		click(bind, R.id.bindbtn);
		next(bind, LoginUserActivity.class);
		// Logging in by Facebook again after the email bind returns the same uid, and doLogin then
		// shows the user centre.
		click(open(LoginNewUserActivity.class), R.id.fb);
		assertEquals(uid, awaitLogin());
		click(doLogin(LoginUserActivity.class), R.id.entergamebutton);
		assertEquals(uid, awaitLogin());
	}

	@Test
	public void verifyEmailSendsTheMailForAnAccountAndBindsAGuestFirst() {
		// A one-element array lets the lambda store the answer; it stays null until verifyEmail
		// reports back.
		final String[] heard = new String[1];
		TestSupport.init(game);
		doLogin(LoginNewUserActivity.class);
		signUpByEmail("erin@example.com", "mail-pw");
		// For an account that already has an email, verifyEmail opens the form that sends the
		// verification mail.
		FendaRaPlatform.getInstance().verifyEmail(game, result -> heard[0] = result);
		VerifyEmailActivity verify = next(game, VerifyEmailActivity.class).get();
		type(verify, R.id.email, "erin@example.com");
		click(verify, R.id.sendbtn);
		// The callback fires before the confirm screen is built; the confirm message then names
		// the address the mail went to.
		TestSupport.idleUntil(() -> heard[0] != null);
		VerifyEmailConfirmActivity confirm = next(verify, VerifyEmailConfirmActivity.class).get();
		assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("erin@example.com"));
		assertTrue(server.getSentVerifyEmails().contains("erin@example.com"));
		click(confirm, R.id.okbtn);
		assertTrue(confirm.isFinishing());

		logOut(doLogin(LoginUserActivity.class));
		heard[0] = null;
		// Quick start after logout leaves a guest, for whom verifyEmail must bind an email first.
		click(doLogin(LoginNewUserActivity.class), R.id.quickstart);
		awaitLogin();
		FendaRaPlatform.getInstance().verifyEmail(game, result -> heard[0] = result);
		BindAccountActivity bind = next(game, BindAccountActivity.class).get();
		// The sendEmail extra marks the bind form as one that sends the verification mail once the
		// bind succeeds.
		assertTrue(bind.getIntent().getBooleanExtra("sendEmail", false));
		type(bind, R.id.email, "gus@example.com");
		type(bind, R.id.password, "mail-pw");
		click(bind, R.id.bindbtn);
		TestSupport.idleUntil(() -> heard[0] != null);
		confirm = next(bind, VerifyEmailConfirmActivity.class).get();
		assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("gus@example.com"));
		assertTrue(server.getSentVerifyEmails().contains("gus@example.com"));
	}

	@Test
	public void openingTheMailedLinkVerifiesTheEmail() throws Exception {
		TestSupport.init(game);
		doLogin(LoginNewUserActivity.class);
		signUpByEmail("vera@example.com", "mail-pw");
		FendaRaGeneraryUsing.setInstallTime(game, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		FendaRaPlatform.getInstance().verifyEmail(game, result -> { });
		VerifyEmailActivity verify = next(game, VerifyEmailActivity.class).get();
		type(verify, R.id.email, "vera@example.com");
		click(verify, R.id.sendbtn);
		next(verify, VerifyEmailConfirmActivity.class);
		// Fetching the mailed link over HTTP is the click on the link that the stub server records
		// as verification.
		new URL(server.getVerifyLink("vera@example.com")).openStream().close();

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.email, "vera@example.com");
		type(login, R.id.password, "mail-pw");
		click(login, R.id.loginbtn);
		// The test logs in again before asking, so isEmailVerified is read after a fresh login
		// answer.
		awaitLogin();
		assertTrue(FendaRaPlatform.getInstance().isEmailVerified(game));
		FendaRaPlatform.getInstance().verifyEmail(game, result -> { });
		// Once the email is verified, verifyEmail starts no screen at all.
		assertNull(shadowOf(game).peekNextStartedActivity());
	}

	/**
	 * Logs out from a centre: the looper is run so the confirm dialog shows, then its yes button
	 * is clicked and the recorder must count exactly one logout.
	 */
	private void logOut(Activity centre) {
		click(centre, R.id.logoutbutton);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnlogoutyes).performClick();
		assertEquals(1, auth.logouts);
		assertFalse(FendaRaPlatform.isLogined());
		// Resetting the count lets one test log out more than once with the same check.
		auth.logouts = 0;
	}
}
