/*
 * Drives FendaRaPlatform.doPay end to end under Robolectric: a guest login, the payment screen
 * that opens, the StubBillingService buy screen bound in place of the Play billing service, and
 * the answer fed back through onActivityResult. Each test starts from setUp, which resets the SDK,
 * the server, the billing service, the recorded analytics events and the shared billing helper, so
 * no state leaks between tests. The callback appends "finish" or "fail <message>" to results, and
 * the tests read outcomes from that list, the server's orders and toasts.
 */
package com.fendara.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.StubBillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.activity.BindAccountActivity;
import com.fendara.sdk.activity.PaymentCenterH5Activity;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.platform.PayRequest;
import com.fendara.sdk.util.GooglepaymentApi;
import com.fendara.stub.FendaRaStubServer;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** doPay as a game calls it, through the payment screen and the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String SKU = "gems100";
	private FendaRaStubServer server;
	private Activity game;
	/**
	 * Ordered record of callback calls; its toString gives the "[finish]" form the assertions
	 * compare against.
	 */
	private final List<String> results = new ArrayList<String>();
	private final FendaRaPlatform.IPayResult callback = new FendaRaPlatform.IPayResult() {
		public void onFinish() { results.add("finish"); }
		public void onPayFaile(String message) { results.add("fail " + message); }
	};

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		server = TestSupport.server();
		StubBillingService.reset();
		AppsFlyerLib.events.clear();
		AppEventsLogger.events.clear();
		// Cleared so each test builds a fresh billing helper;
		// gameActivityResultAndOnDestroyReachTheHelper checks that onDestroy sets it back to null.
		GooglepaymentApi.mHelper = null;
		Application app = RuntimeEnvironment.getApplication();
		// Makes bindService for the Play vending package connect to StubBillingService's binder,
		// so the SDK's billing setup completes inside the test.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StubBillingService.class.getName()),
				Robolectric.setupService(StubBillingService.class).onBind(null));
		game = TestSupport.gameActivity();
	}

	/**
	 * A request that passes doPay's checks; the bad-field test changes one field at a time from
	 * this base.
	 */
	private static PayRequest request() {
		PayRequest r = new PayRequest();
		r.setGameGoodsId(SKU);
		r.setGoodsName("100 Gems");
		r.setCpOrderId("cp-1");
		r.setGoodsNum(1);
		r.setGoodsPrice(0.99f);
		r.setGoodsAmount(0.99f);
		return r;
	}

	/**
	 * Force binding is off so a guest can pay straight away, and the login's started screens are
	 * cleared so the next started activity peeked is the payment screen.
	 */
	private void login() {
		server.setForceBindAcc(false);
		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		shadowOf(game).clearNextStartedActivities();
	}

	/** doPay; the payment screen opens from `from` and launches Play's buy screen. */
	private PaymentCenterH5Activity pay(final Activity from) {
		FendaRaPlatform.getInstance().doPay(game, request(), callback);
		// The first wait is for the payment screen to be started from `from`; the second is for
		// that screen to start the buy screen, which callers then take with
		// getNextStartedActivity.
		TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		final PaymentCenterH5Activity screen = TestSupport.follow(from, PaymentCenterH5Activity.class);
		TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return screen;
	}

	/** Play's buy screen answers (approved or cancelled); returns its result Intent with its code as "resultCode". */
	private Intent buyScreenAnswer(Activity screen) {
		Intent buy = shadowOf(screen).getNextStartedActivity();
		// Fails if the payment screen launched anything but StubBillingService.BuyActivity.
		assertEquals(StubBillingService.BuyActivity.class.getName(), buy.getComponent().getClassName());
		Activity play = Robolectric.buildActivity(StubBillingService.BuyActivity.class, buy).create().get();
		// The result code is copied into an extra so answer and the tests can pass one Intent
		// around.
		return shadowOf(play).getResultIntent().putExtra("resultCode", shadowOf(play).getResultCode());
	}

	private static void answer(PaymentCenterH5Activity screen, Intent result) {
		// Uses request code 10001, the same one gameActivityResultAndOnDestroyReachTheHelper
		// passes to FendaRaPlatform.onActivityResult; a missing "resultCode" extra defaults to 0,
		// which is RESULT_CANCELED.
		shadowOf(screen).callOnActivityResult(10001, result.getIntExtra("resultCode", 0), result);
	}

	/** Idles 1.5 s: time for an answer that must not come to arrive. */
	private static void settle() {
		// Measured on the wall clock, so the wait lasts 1.5 s of real time whatever idleUntil does
		// to the looper's clock.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
	}

	private FendaRaStubServer.Order order() {
		// Asserts exactly one order was registered before returning it, so a duplicate order from
		// one doPay fails the test.
		assertEquals(1, server.getOrders().size());
		return server.getOrders().get(0);
	}

	@Test
	public void approvedPurchaseIsCheckedConsumedAndConfirmed() {
		login();
		PaymentCenterH5Activity screen = pay(game);
		// The screen shows the request's goods name and amount; 0.99f is displayed as "0.99".
		assertEquals("Goods: 100 Gems", ((TextView) screen.findViewById(R.id.paygoodsname)).getText().toString());
		assertEquals("Amount: 0.99", ((TextView) screen.findViewById(R.id.paygoodsamount)).getText().toString());
		assertEquals("cp-1", order().getCpOrderId());
		StubBillingService.approveNextPurchase();
		answer(screen, buyScreenAnswer(screen));
		// Waits on both the callback and the consumption of SKU before the order and analytics are
		// checked.
		TestSupport.idleUntil(() -> !results.isEmpty() && !StubBillingService.owns(SKU));
		assertEquals("[finish]", results.toString());
		assertTrue(order().isPaid());
		assertTrue(screen.isFinishing());
		// Only the latest AppsFlyer event is checked, because earlier events may come from the
		// login.
		assertEquals("af_purchase", AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1).name);
		assertTrue(AppEventsLogger.events.contains("fb_mobile_purchase 0.99 USD"));
	}

	@Test
	public void withoutApprovalNothingIsConfirmed() {
		login();
		PaymentCenterH5Activity screen = pay(game);
		Intent result = buyScreenAnswer(screen);
		// Without approveNextPurchase the buy screen answers cancelled.
		assertEquals(Activity.RESULT_CANCELED, result.getIntExtra("resultCode", 0));
		answer(screen, result);
		settle();
		assertTrue(results.isEmpty());
		assertFalse(order().isPaid());
	}

	@Test
	public void purchaseSignedForAnotherKeyIsRefusedBeforeConfirmation() throws Exception {
		login();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// Replaces the key purchase signatures are checked against with a freshly generated one,
		// so the signature cannot match; SKU staying owned shows the purchase was neither
		// confirmed nor consumed.
		GooglepaymentApi.GOOGLE_Key = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		PaymentCenterH5Activity screen = pay(game);
		StubBillingService.approveNextPurchase();
		answer(screen, buyScreenAnswer(screen));
		settle();
		assertTrue(results.isEmpty());
		assertFalse(order().isPaid());
		assertTrue(StubBillingService.owns(SKU));
	}

	@Test
	public void refusedConfirmationEndsInOnPayFaile() {
		login();
		PaymentCenterH5Activity screen = pay(game);
		StubBillingService.approveNextPurchase();
		Intent result = buyScreenAnswer(screen);
		// Resetting the server after the buy screen answers drops the registered order, so
		// confirmation gets "Order not found", which reaches both the callback and a toast.
		server.reset();
		answer(screen, result);
		TestSupport.idleUntil(() -> !results.isEmpty());
		assertEquals("[fail Order not found]", results.toString());
		assertEquals("Order not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachBadFieldAndNoLoginShowsItsToastAndRegistersNoOrder() {
		// Toasts in the order of the cases below; at index 5 no field is changed and the request
		// is refused only because this test never logged in.
		String[] toasts = {"Amount Error.", "GameGoodsId Error.", "GoodsName Error.", "CPOrder Error.", "GoodsNum Error.",
				"Please login first."};
		for (int i = 0; i < toasts.length; i++) {
			PayRequest r = request();
			if (i == 0) r.setGoodsAmount(0);
			if (i == 1) r.setGameGoodsId("");
			if (i == 2) r.setGoodsName(null);
			if (i == 3) r.setCpOrderId("");
			if (i == 4) r.setGoodsNum(0);
			FendaRaPlatform.getInstance().doPay(game, r, callback);
			// Each refusal shows its toast synchronously, so the latest toast is read right after
			// doPay.
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Gives any background order request time to reach the server, so an empty order list
		// means none was sent.
		settle();
		assertTrue(server.getOrders().isEmpty());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void guestUnderForcedBindingBindsFirstThenPays() {
		// Under forced binding a guest's doPay opens BindAccountActivity first; the order is only
		// registered after binding, and it carries the bound account's uid.
		server.setForceBindAcc(true);
		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		shadowOf(game).clearNextStartedActivities();
		FendaRaPlatform.getInstance().doPay(game, request(), callback);
		BindAccountActivity bind = TestSupport.follow(game, BindAccountActivity.class);
		assertTrue(server.getOrders().isEmpty());
		((EditText) bind.findViewById(R.id.email)).setText("payer@example.com");
		((EditText) bind.findViewById(R.id.password)).setText("secret1");
		bind.findViewById(R.id.bindbtn).performClick();
		TestSupport.idleUntil(() -> server.getOrders().size() == 1);
		assertEquals(server.findAccount("payer@example.com").getUid(), order().getUid());
		// Once the order exists, the bind screen, not the game, starts the payment screen.
		TestSupport.idleUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
		assertEquals(PaymentCenterH5Activity.class.getName(),
				shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gameActivityResultAndOnDestroyReachTheHelper() {
		login();
		PaymentCenterH5Activity screen = pay(game);
		Intent result = buyScreenAnswer(screen);
		// Hands the cancelled result through the platform as a game would from its own
		// onActivityResult; the helper must have no async operation in progress afterwards.
		FendaRaPlatform.getInstance().onActivityResult(10001, result.getIntExtra("resultCode", 0), result);
		assertFalse(GooglepaymentApi.mHelper.isAsyncInProgress());
		// onDestroy sets the helper to null and unbinds exactly one service connection, the
		// billing binding.
		FendaRaPlatform.getInstance().onDestroy(game);
		assertNull(GooglepaymentApi.mHelper);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
