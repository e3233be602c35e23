/*
 * Checks the login screen's layout after a plain doLogin on a freshly reset SDK and stub server.
 * The test inits a game activity, waits for doLogin to start a screen, follows it as
 * LoginNewUserActivity, then asserts button labels, that the Facebook and Twitter SDK buttons
 * exist but are hidden, and that the image buttons are visible.
 */
package com.fendara.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.facebook.login.widget.LoginButton;
import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensLayoutTest {

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		TestSupport.server();
	}

	/** doLogin opens the login screen: its buttons, the hidden SDK buttons and one image button per server channel. */
	@Test
	public void loginScreenShowsItsViews() {
		final Activity game = TestSupport.gameActivity();
		TestSupport.init(game);
		FendaRaPlatform.doLogin(game, new TestSupport.AuthRecorder());
		// doLogin starts the screen asynchronously, so the test idles until the game has a started
		// intent before following it.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		LoginNewUserActivity screen = TestSupport.follow(game, LoginNewUserActivity.class);

		assertEquals("Quick start", ((Button) screen.findViewById(R.id.quickstart)).getText().toString());
		assertEquals("Log in", ((Button) screen.findViewById(R.id.login)).getText().toString());
		View fbButton = screen.findViewById(R.id.loginfb);
		View twButton = screen.findViewById(R.id.logintw);
		// The SDK login buttons must be real LoginButton and TwitterLoginButton instances even
		// though they stay hidden.
		assertTrue(fbButton instanceof LoginButton);
		assertTrue(twButton instanceof TwitterLoginButton);
		assertEquals(View.GONE, fbButton.getVisibility());
		assertEquals(View.GONE, twButton.getVisibility());
		// Every one of these ids must be visible; a missing view would fail with a
		// NullPointerException rather than an assertion.
		for (int id : new int[] { R.id.loginwith, R.id.fb, R.id.gp, R.id.tw }) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
	}
}
