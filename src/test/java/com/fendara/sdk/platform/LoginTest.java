/*
 * Checks which login screen doLogin starts from the game activity, going by who logged in last,
 * and the once-a-day rule behind isEmailVerified. Each test resets the SDK and the server first,
 * so stored login state starts empty.
 */
package com.fendara.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fendara.sdk.TestSupport;
import com.fendara.sdk.activity.LoginGuestActivity;
import com.fendara.sdk.activity.LoginNewUserActivity;
import com.fendara.sdk.activity.LoginUserActivity;
import com.fendara.sdk.util.FendaRaGeneraryUsing;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** doLogin opens the screen for who logged in last; isEmailVerified. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Activity game;

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		TestSupport.server();
		game = TestSupport.gameActivity();
	}

	private String nextScreen() {
		// Login screens are started asynchronously, so this waits until one appears and then takes
		// it from the queue.
		TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	@Test
	public void doLoginOpensTheScreenOfTheLastLogin() {
		TestSupport.AuthRecorder auth = new TestSupport.AuthRecorder();
		// Called before init: it waits for init, then fetches the channel list and goes on.
		FendaRaPlatform.doLogin(game, auth);
		TestSupport.init(game);
		// No earlier login leads to the new-user screen.
		assertEquals(LoginNewUserActivity.class.getName(), nextScreen());

		TestSupport.loginGuest(game, auth);
		shadowOf(game).clearNextStartedActivities();
		FendaRaPlatform.doLogin(game, auth);
		assertEquals(LoginGuestActivity.class.getName(), nextScreen());

		Activity signUp = Robolectric.buildActivity(Activity.class).setup().get();
		// Signing up with an email from another activity makes that account the last login and
		// clears the guest flag, both of which the next doLogin reads.
		FendaRaApi.singup(signUp, "player@example.com", "secret1");
		TestSupport.idleUntil(() -> !FendaRaGeneraryUsing.getGuestFlag(game)
				&& "player@example.com".equals(FendaRaGeneraryUsing.getLastLoginUser(game)));
		FendaRaPlatform.doLogin(game, auth);
		assertEquals(LoginUserActivity.class.getName(), nextScreen());
	}

	@Test
	public void isEmailVerifiedAsksOnceADayAfterTheInstallDay() {
		FendaRaPlatform platform = FendaRaPlatform.getInstance();
		long now = System.currentTimeMillis();
		FendaRaGeneraryUsing.setInstallTime(game, now);
		// On the install day it answers true.
		assertTrue(platform.isEmailVerified(game));

		FendaRaGeneraryUsing.setInstallTime(game, now - 3 * 24 * 3600 * 1000L);
		// Three days after install, the first call gives false and the second call the same day
		// gives true.
		assertFalse(platform.isEmailVerified(game));
		assertTrue(platform.isEmailVerified(game));
		// A last call one day ago counts as another day, so the answer is false again.
		FendaRaGeneraryUsing.setLastCallEmailVerifyTime(game, now - 24 * 3600 * 1000L);
		assertFalse(platform.isEmailVerified(game));

		// After a login user is saved with these values, a call with the last call time reset to 0
		// gives true.
		FendaRaGeneraryUsing.saveLoginUser(game, "a@example.com", "1", false, new ArrayList<String>(),
				"", "t", "s", true, "", false);
		FendaRaGeneraryUsing.setLastCallEmailVerifyTime(game, 0);
		assertTrue(platform.isEmailVerified(game));
	}
}
