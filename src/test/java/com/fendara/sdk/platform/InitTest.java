/*
 * Runs doInit against the server with a listener that records callback messages in heard. Covers
 * the first fetch, the stored config reused within 12 hours, the refetch after that, and the
 * refusals for bad ids, no network and an unknown game. changeSdkLan is checked to take effect
 * only when init runs.
 */
package com.fendara.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendara.sdk.R;
import com.fendara.sdk.TestSupport;
import com.fendara.sdk.bean.FendaRaInitInfo;
import com.fendara.sdk.util.FendaRaGeneraryUsing;
import com.fendara.sdk.util.SharedPreferenceUtil;
import com.fendara.sdk.util.SimpleCrypto;
import com.fendara.stub.FendaRaStubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** doInit and changeSdkLan, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
	private FendaRaStubServer server;
	private Activity game;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		server = TestSupport.server();
		game = TestSupport.gameActivity();
	}

	private void doInit(String appId, String channelId) {
		FendaRaInitInfo info = new FendaRaInitInfo();
		info.setAppId(appId);
		info.setChannelId(channelId);
		// heard::add is the init callback; each message becomes one entry, so heard.size() counts
		// callbacks.
		FendaRaPlatform.getInstance().doInit(game, info, heard::add);
	}

	/** The install log went out for this game (another test's init thread may add one too). */
	private boolean installSent() {
		// The "firstLogin" preference turning false and an install event reaching the server
		// together mark that the install log went out.
		return !SharedPreferenceUtil.getPrefBoolean(game, "firstLogin", true)
				&& server.getActionLogs().stream().anyMatch(l -> l.contains("\"event\":\"install\""));
	}

	@Test
	public void firstLaunchFetchesConfigLaterLaunchUsesStoredOneFor12Hours() {
		doInit(FendaRaStubServer.GAME_ID, "1");
		// A first launch has no stored config, so the callback waits for the server's answer.
		assertTrue(heard.isEmpty());
		TestSupport.idleUntil(() -> !heard.isEmpty() && installSent());
		assertEquals("init success", heard.get(0));
		assertTrue(FendaRaPlatform.isInit());
		// The fetched config sets the account and log base URLs and the encryption seed as static
		// state.
		assertEquals(FendaRaStubServer.BASE_URL + "/account/", FendaRaApi.FENDARA_URL);
		assertEquals(FendaRaStubServer.BASE_URL + "/log/", FendaRaApi.FENDARA_LogURL);
		assertEquals(FendaRaStubServer.SEED, SimpleCrypto.SEED_16_CHARACTER);

		// Within 12 h: the stored config, so the callback comes before any answer could.
		doInit(FendaRaStubServer.GAME_ID, "1");
		assertEquals(2, heard.size());
		// Older than 12 h: fetched again.
		FendaRaGeneraryUsing.setConfigLastTime(game, System.currentTimeMillis() - 13 * 3600 * 1000L);
		doInit(FendaRaStubServer.GAME_ID, "1");
		assertEquals(2, heard.size());
		TestSupport.idleUntil(() -> heard.size() == 3);
	}

	@Test
	public void badInitEndsInItsToastWithoutCallback() {
		doInit("", "1");
		// An empty app id and an empty channel id are refused synchronously, each with its own
		// toast.
		assertEquals("Init Appid Error", ShadowToast.getTextOfLatestToast());
		doInit(FendaRaStubServer.GAME_ID, "");
		assertEquals("Init Channel ID Error", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, doInit shows the connection-failure string; the original network
		// info is put back so the next call can reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		doInit(FendaRaStubServer.GAME_ID, "1");
		assertEquals(game.getString(R.string.Networkconnectionfailure), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		doInit("99999", "1");
		// The server refuses the unknown id, so the toast comes later, and neither a callback nor
		// the init flag follows.
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Unknown game id"));
		assertTrue(heard.isEmpty());
		assertFalse(FendaRaPlatform.isInit());
		// The game hands on its activity results even when init never came through.
		TestSupport.set(FendaRaPlatform.class, "platform", null);
		FendaRaPlatform.getInstance().onActivityResult(1, Activity.RESULT_OK, null);
	}

	@Test
	public void changeSdkLanSwitchesTheLocaleAtTheNextInit() {
		FendaRaPlatform.getInstance().changeSdkLan(game, null);
		assertEquals("changeSdkLan param error.", ShadowToast.getTextOfLatestToast());
		FendaRaPlatform.getInstance().changeSdkLan(game, "de");
		// The language is only stored here: the locale stays "en" until init applies it.
		assertEquals("en", game.getResources().getConfiguration().locale.getLanguage());
		TestSupport.init(game);
		TestSupport.idleUntil(this::installSent);
		assertEquals("de", game.getResources().getConfiguration().locale.getLanguage());
	}
}
