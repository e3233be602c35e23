package com.fendara.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.fendara.sdk.activity.LoginNewUserActivity;
import com.fendara.sdk.bean.FendaRaInitInfo;
import com.fendara.sdk.bean.JFLoginResult;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;
import com.fendara.sdk.util.JFConfigUtil;
import com.fendara.sdk.util.SharedPreferenceUtil;
import com.fendara.stub.FendaRaStubServer;
import com.twitter.sdk.android.core.TwitterCore;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Shared by the tests: the stand-in server, looper idling, SDK statics, init and guest login as a game does them. */
public final class TestSupport {

	/** The game's login callback: keeps what the SDK reported. */
	public static class AuthRecorder implements FendaRaPlatform.IAuthResult {
		public JFLoginResult result;
		public int cancels, logouts;
		public String moreGameUrl;

		public void onLoginSuccess(JFLoginResult r) { result = r; }
		public void onLoginCancel() { cancels++; }
		public void onLogOut() { logouts++; }
		public void onMoreGame(String url) { moreGameUrl = url; }
	}

	/** The running stand-in server, back at its seeded state. */
	public static FendaRaStubServer server() {
		FendaRaStubServer server = FendaRaStubServer.start();
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds (answers of the stand-in server arrive on other threads). */
	public static void idleUntil(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Robolectric keeps our static fields between tests: put the SDK's back to a fresh process, */
	public static void resetSdk() {
		set(FendaRaPlatform.class, "init", false);
		set(FendaRaPlatform.class, "logined", false);
		set(FendaRaPlatform.class, "loginGame", false);
		set(FendaRaPlatform.class, "waitLogin", false);
		set(FendaRaPlatform.class, "forceBindAccount", true);
		set(FendaRaPlatform.class, "debug", false);
		FendaRaPlatform.showIndexAd = false;
		set(FendaRaApi.class, "isGetThirdLogin", false);
		FendaRaApi.getThirdchannels().clear();
		set(JFConfigUtil.class, "instance", null);
		LoginNewUserActivity.floatinit = "";
		// and no Facebook or Twitter account signed in on the device
		LoginManager.setDeviceUser(null);
		LoginManager.getInstance().logOut();
		TwitterCore.getInstance().getSessionManager().setActiveSession(null);
	}

	public static void set(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Activity gameActivity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** doInit as a game calls it, against the stand-in server, until the SDK reports init and its install log is out. */
	public static void init(final Activity game) {
		FendaRaInitInfo info = new FendaRaInitInfo();
		info.setAppId(FendaRaStubServer.GAME_ID);
		info.setChannelId("1");
		FendaRaPlatform.getInstance().doInit(game, info, new FendaRaPlatform.IRequestResult() {
			public void onSuccess(String result) {
			}
		});
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FendaRaPlatform.isInit() && !SharedPreferenceUtil.getPrefBoolean(game, "firstLogin", true);
			}
		});
	}

	/** The next activity the given one started, created and resumed. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Init, doLogin and the login screen's quick start: a new guest, as a user does it. */
	public static LoginNewUserActivity loginGuest(Activity game, AuthRecorder auth) {
		init(game);
		FendaRaPlatform.doLogin(game, auth);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		LoginNewUserActivity screen = follow(game, LoginNewUserActivity.class);
		screen.findViewById(R.id.quickstart).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return auth.result != null;
			}
		});
		return screen;
	}

	private TestSupport() {
	}
}
