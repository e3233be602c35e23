/*
 * Shared by the account-screen tests: setUp gives each test a fresh SDK, stub server and game
 * activity, and the test instance owns one AuthRecorder whose result the helpers read and clear.
 * Helpers type into and click views by id; open builds a screen directly, while next follows the
 * screen an activity started and checks its class. doLogin, awaitLogin and the sign-up helpers
 * wait for the login answer, so calls made after them see a finished login.
 */
package com.fendara.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.stub.FendaRaStubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the account screen tests share: a fresh SDK, server and game, and typing and clicking on screens. */
abstract class ScreenTestBase {
	FendaRaStubServer server;
	Activity game;
	/**
	 * One recorder per test instance; awaitLogin clears its result each time it reads it.
	 */
	TestSupport.AuthRecorder auth = new TestSupport.AuthRecorder();

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		// verifyCode is static and outlives a test, so it is emptied before each one.
		FendaRaApi.verifyCode = "";
		server = TestSupport.server();
		game = TestSupport.gameActivity();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Idles until the activity has started another one, then builds it (kept as a controller). */
	static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> type) {
		TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws with the started class name instead of building the wrong activity when the
		// screen is not the expected one.
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		// setup takes the activity through create, start and resume with the started intent, so
		// its extras reach the screen.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The game calls doLogin; the screen it opens. */
	<T extends Activity> T doLogin(Class<T> type) {
		FendaRaPlatform.doLogin(game, auth);
		return next(game, type).get();
	}

	String awaitLogin() {
		TestSupport.idleUntil(() -> auth.result != null);
		String uid = auth.result.getUserId();
		// Clearing the result lets the next awaitLogin wait for a new answer instead of returning
		// this one again.
		auth.result = null;
		return uid;
	}

	void awaitToast(final String text) {
		// Polls rather than reading once, since a server's message toast arrives some time after
		// the click.
		TestSupport.idleUntil(() -> text.equals(toast()));
	}

	/** Leaves time for an answer that must not come (no request was sent). */
	static void settle() throws InterruptedException {
		// The sleep gives a background request time to answer; idleUntil with a condition that is
		// already true then gives the main looper a pass.
		Thread.sleep(300);
		TestSupport.idleUntil(() -> true);
	}

	String signUpByEmail(String email, String password) {
		LoginActivity screen = open(LoginActivity.class);
		type(screen, R.id.email, email);
		type(screen, R.id.password, password);
		click(screen, R.id.signupbtn);
		return awaitLogin();
	}

	String signUpByPhone(String countryCode, String phone, String password) {
		LoginByPActivity screen = open(LoginByPActivity.class);
		type(screen, R.id.countrycode, countryCode);
		type(screen, R.id.phone, phone);
		type(screen, R.id.password, password);
		click(screen, R.id.signupbtn);
		return awaitLogin();
	}
}
