/*
 * One end-to-end run of ExampleGameActivity under Robolectric. StubBillingService is registered as
 * the billing service to bind. Each step then waits on the main looper until its result appears:
 * the login screen, quick start leading to a level log, an order and the payment screen, then the
 * buy intent. The buy screen's answer is fed back by hand, and what FendaRaStubServer recorded is
 * printed. Nothing is asserted beyond idleUntil's timeout and follow's check of which activity
 * started.
 */
package com.fendara.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StubBillingService;
import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.activity.LoginNewUserActivity;
import com.fendara.sdk.activity.PaymentCenterH5Activity;
import com.fendara.stub.FendaRaStubServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Runs the example game under Robolectric against the stand-in server: mvn -B -q test -Dtest=ExampleGameRun */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
	@Test
	public void run() {
		TestSupport.resetSdk();
		final FendaRaStubServer server = TestSupport.server();
		StubBillingService.reset();
		// A bind to this component receives the binder from StubBillingService.onBind, so
		// IabHelper.startSetup connects without the Play Store.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StubBillingService.class.getName()),
				Robolectric.setupService(StubBillingService.class).onBind(null));

		final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// Init and doLogin are asynchronous; the login screen counts as shown once the game has
		// started an activity.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		System.out.println("the SDK shows its login screen; the user taps quick start");
		LoginNewUserActivity login = TestSupport.follow(game, LoginNewUserActivity.class);
		login.findViewById(R.id.quickstart).performClick();
		// All three must hold: a levelup entry in the server log, at least one order, and the game
		// having started the payment activity.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return levelLog(server) != null && !server.getOrders().isEmpty()
						&& shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		final PaymentCenterH5Activity pay = TestSupport.follow(game, PaymentCenterH5Activity.class);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		System.out.println("Google Play's buy screen answers (the billing stand-in: unpaid unless a test approves)");
		Intent buyIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The buy activity is built from the recorded intent, and its result code and intent are
		// read from its shadow.
		Activity buy = Robolectric.buildActivity(StubBillingService.BuyActivity.class, buyIntent).setup().get();
		ShadowActivity buyShadow = shadowOf(buy);
		// Robolectric does not return the buy activity's result by itself, so it is handed to the
		// payment activity's onActivityResult by hand.
		shadowOf(pay).callOnActivityResult(10001, buyShadow.getResultCode(), buyShadow.getResultIntent());
		// Runs the callbacks already posted to the main looper before the server state is printed.
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();

		System.out.println("server level log: " + levelLog(server));
		for (FendaRaStubServer.Order order : server.getOrders()) {
			System.out.println("server order " + order.getOrderId() + ": cpOrderId " + order.getCpOrderId()
					+ ", uid " + order.getUid() + ", " + order.getGoodsName() + ", paid " + order.isPaid());
		}
	}

	/**
	 * Returns the first action log line containing "levelup", or null when none has arrived yet.
	 */
	private static String levelLog(FendaRaStubServer server) {
		for (String line : server.getActionLogs()) {
			if (line.contains("levelup")) return line;
		}
		return null;
	}
}
