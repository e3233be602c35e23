/*
 * Covers the SDK's extras: Facebook friends lists and invitations against the stub server, popup,
 * text and index ads, and the floating button. Friends tests log in through the login screen's
 * Facebook button with a staged user built by fbUser, and read answers through Result, which waits
 * for the answer string and parses it. The float manager's static views are cleared in setUp
 * because they survive from one test to the next. The ad test needs a guest login before ads show
 * and moves the install time to reach the index ad that holds doLogin.
 */
package com.fendara.sdk.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.activity.LoginGuestActivity;
import com.fendara.sdk.activity.LoginNewUserActivity;
import com.fendara.sdk.bean.JFLoginResult;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.widget.FendaRaFloatManager;
import com.fendara.stub.FendaRaStubServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Facebook friends and invitations, ads, the floating button. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
	/**
	 * Collects one answer; await idles until it arrives.
	 */
	static class Result implements FendaRaPlatform.IRequestResult {
		/**
		 * volatile because the answer may be set off the main thread while await polls it.
		 */
		volatile String json;

		public void onSuccess(String result) {
			json = result;
		}

		JSONObject await() throws Exception {
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return json != null;
				}
			});
			// Answers that are not JSON objects, such as the invite answer, give null; callers
			// then read json directly.
			return json.startsWith("{") ? new JSONObject(json) : null;
		}
	}

	FendaRaStubServer server;
	Activity game;
	FendaRaPlatform sdk = FendaRaPlatform.getInstance();

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		// Clearing the static views ensures the floating button test starts with no button.
		FendaRaFloatManager.btn_floatView = FendaRaFloatManager.floatViewL = FendaRaFloatManager.floatViewR = null;
		FendaRaFloatManager.wm = null;
		server = TestSupport.server();
		game = TestSupport.gameActivity();
	}

	static JSONObject fbUser(String id, String list, JSONObject... friends) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject f : friends) {
			a.put(f);
		}
		return new JSONObject().put("token", "tok-" + id).put("id", id).put("name", "N" + id)
				.put("token_for_business", "biz-" + id).put(list, a)
				.put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://pic/" + id)));
	}

	/** Logs out the saved account and signs in with Facebook on the login screen. */
	JFLoginResult fbLogin(JSONObject user) {
		// cleanData drops the stored login, so doLogin opens the login screen rather than a
		// centre.
		FendaRaGeneraryUsing.cleanData(game);
		LoginManager.setDeviceUser(user);
		final TestSupport.AuthRecorder auth = new TestSupport.AuthRecorder();
		FendaRaPlatform.doLogin(game, auth);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		TestSupport.follow(game, LoginNewUserActivity.class).findViewById(R.id.fb).performClick();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return auth.result != null;
			}
		});
		return auth.result;
	}

	@Test
	public void friendsListsTheFacebookFriendsWhoPlay() throws Exception {
		TestSupport.init(game);
		JSONObject ann = fbUser("fb-ann", "friends");
		String annUid = fbLogin(ann).getUserId();
		// Ann logged in first so she has an account; of fb-me's two friends only she plays, so the
		// list holds one entry.
		fbLogin(fbUser("fb-me", "friends", ann, fbUser("fb-bob", "friends")));
		Result r = new Result();
		sdk.friends(game, r);
		JSONObject json = r.await();
		assertEquals(0, json.getInt("errorCode"));
		// Friends are grouped in friendList under a third-party key.
		JSONArray list = json.getJSONObject("friendList").getJSONArray("100000");
		assertEquals(1, list.length());
		assertEquals("fb-ann", list.getJSONObject(0).getString("thid"));
		assertEquals(annUid, list.getJSONObject(0).getString("uid"));
		assertEquals("http://pic/fb-ann", list.getJSONObject(0).getString("picture"));

		// Without a current token the SDK signs in to Facebook first, then answers the friends call.
		LoginManager.getInstance().logOut();
		Result again = new Result();
		sdk.friends(game, again);
		assertEquals("fb-ann", again.await().getJSONObject("friendList").getJSONArray("100000")
				.getJSONObject(0).getString("thid"));
		// So it does when the token has expired.
		Field expires = AccessToken.class.getDeclaredField("expires");
		expires.setAccessible(true);
		expires.set(AccessToken.getCurrentAccessToken(), 0L);
		Result expired = new Result();
		sdk.friends(game, expired);
		assertEquals(1, expired.await().getJSONObject("friendList").getJSONArray("100000").length());
	}

	@Test
	public void friendsOfAnUnboundOrFriendlessAccount() throws Exception {
		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		Result unbound = new Result();
		sdk.friends(game, unbound);
		// A guest without a Facebook bind gets errorCode 1 and the message Not Bind Fb.
		assertEquals(1, unbound.await().getInt("errorCode"));
		assertEquals("Not Bind Fb", unbound.await().getString("errorMessage"));

		fbLogin(fbUser("fb-lone", "friends"));
		Result none = new Result();
		sdk.friends(game, none);
		assertEquals(0, none.await().getInt("errorCode"));
		// With no friends who play, friendList is an empty string rather than an object.
		assertEquals("", none.await().getString("friendList"));
	}

	@Test
	public void invitableFriendsAndInvitation() throws Exception {
		TestSupport.init(game);
		fbLogin(fbUser("fb-me", "invitable_friends", fbUser("inv-1", "x"), fbUser("inv-2", "x")));
		Result invitable = new Result();
		sdk.invitableFBFriends(game, invitable);
		JSONArray list = invitable.await().getJSONObject("friendList").getJSONArray("100000");
		assertEquals(2, list.length());
		// Invitable friends come back in the order of the staged list.
		assertEquals("inv-2", list.getJSONObject(1).getString("thid"));

		Result invite = new Result();
		sdk.inviteFaceBook(game, "Join", "Play with me", "inv-1", invite);
		invite.await();
		// The invite answer is a plain string, so await returned null and the test reads json
		// itself.
		assertEquals("invite success", invite.json);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.getInvitationRequestIds().size() == 1;
			}
		});
		// The server records the request id, which ends with an underscore and the invited
		// friend's id.
		assertTrue(server.getInvitationRequestIds().get(0).endsWith("_inv-1"));
	}

	@Test
	public void anInvitedFriendIsCreditedToWhoInvitedThem() throws Exception {
		TestSupport.init(game);
		String inviter = fbLogin(fbUser("fb-me", "invitable_friends", fbUser("inv-1", "x"))).getUserId();
		sdk.inviteFaceBook(game, "Join", "Play with me", "inv-1", new Result());
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.getInvitationRequestIds().size() == 1;
			}
		});

		// the friend opens the game from the invitation
		Intent launch = new Intent().putExtra("request_id", server.getInvitationRequestIds().get(0));
		// The friend's game starts from an intent carrying the recorded request id; after init and
		// a Facebook login the answer names the inviter's uid.
		game = Robolectric.buildActivity(Activity.class, launch).setup().get();
		TestSupport.init(game);
		assertEquals(inviter, fbLogin(fbUser("inv-1", "friends")).getInvitationFromUid());
	}

	static String adTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.adv_title)).getText().toString();
	}

	@Test
	public void adsShowAfterLoginAndIndexAdHoldsLogin() throws Exception {
		TestSupport.init(game);
		int dialogs = ShadowDialog.getShownDialogs().size();
		sdk.showPopupAd(game);
		// Before any login showPopupAd shows no dialog, so the shown-dialog count is unchanged.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		// Waiting for the stored last-ad time to turn positive ensures the ad data has arrived
		// after login.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FendaRaGeneraryUsing.getAdvLastTime(game) > 0;
			}
		});
		sdk.showPopupAd(game);
		assertEquals("Maintenance", adTitle());
		sdk.showTextAd(game);
		assertEquals("Tip", adTitle());

		// a later day: doInit shows the index ad and holds doLogin until it is closed
		FendaRaGeneraryUsing.setInstallTime(game, System.currentTimeMillis() - 2 * 86400000L);
		Activity later = TestSupport.gameActivity();
		TestSupport.init(later);
		Dialog index = ShadowDialog.getLatestDialog();
		assertEquals("Welcome back", adTitle());
		// showIndexAd stays true while the index ad is open, and doLogin meanwhile starts no
		// screen.
		assertTrue(FendaRaPlatform.showIndexAd);
		FendaRaPlatform.doLogin(later, new TestSupport.AuthRecorder());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(later).peekNextStartedActivity());
		index.findViewById(R.id.adv_close).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(FendaRaPlatform.showIndexAd);
		// Closing the ad lets the held doLogin go on, and it opens the guest centre for the stored
		// guest login.
		assertEquals(LoginGuestActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void floatingButtonAfterLogin() throws Exception {
		TestSupport.init(game);
		sdk.onResume(game);
		// Before login onResume creates no floating button.
		assertNull(FendaRaFloatManager.btn_floatView);

		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		sdk.onResume(game);
		View button = FendaRaFloatManager.btn_floatView;
		assertTrue(button.isShown());
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
		assertEquals(FendaRaFloatManager.inity, at.y);
		// The button sits at the manager's inity, which is positive.
		assertTrue(at.y > 0);

		// Clicking the button swaps it for the left panel.
		button.performClick();
		View panel = FendaRaFloatManager.floatViewL;
		assertTrue(panel.isShown());
		assertFalse(button.isShown());
		assertTrue(panel.findViewById(R.id.float_website).isShown());
		assertTrue(panel.findViewById(R.id.float_forum).isShown());
		panel.findViewById(R.id.float_account).performClick();
		Intent account = shadowOf(game).peekNextStartedActivity();
		// The account entry opens the centre with floatinit set to FloatView, which shows its back
		// button; back finishes the centre.
		assertEquals("FloatView", account.getStringExtra("floatinit"));
		LoginGuestActivity centre = TestSupport.follow(game, LoginGuestActivity.class);
		View back = centre.findViewById(R.id.floatback);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(centre.isFinishing());

		// onPause hides the button; hideSuspensionBtn with false shows it again and with true
		// hides it.
		sdk.onPause(game);
		assertFalse(FendaRaFloatManager.btn_floatView.isShown());
		sdk.hideSuspensionBtn(game, false);
		assertTrue(FendaRaFloatManager.btn_floatView.isShown());
		sdk.hideSuspensionBtn(game, true);
		assertFalse(FendaRaFloatManager.btn_floatView.isShown());
	}
}
