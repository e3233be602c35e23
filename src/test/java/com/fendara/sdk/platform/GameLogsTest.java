/*
 * Checks the game-facing log calls of FendaRaPlatform and FendaRaApi against the action logs and
 * level records the server receives, along with their input checks, their login gate and the kept
 * log file used while the log server is down. Uploads arrive asynchronously, so results are
 * awaited with idleUntil.
 */
package com.fendara.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendara.sdk.TestSupport;
import com.fendara.stub.FendaRaStubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game's logs (recordlevel, loginGame, offLine, level) and onDestroy. */
@RunWith(RobolectricTestRunner.class)
public class GameLogsTest {
	private FendaRaStubServer server;
	private Activity game;
	private final FendaRaPlatform platform = FendaRaPlatform.getInstance();

	@Before
	public void setUp() {
		TestSupport.resetSdk();
		server = TestSupport.server();
		game = TestSupport.gameActivity();
	}

	/** The action log lines the server got for an event. */
	private List<JSONObject> logged(String event) {
		// Parses each raw line into JSON; a line that isn't JSON becomes an empty object, which
		// has no event and is filtered out rather than failing the test.
		return server.getActionLogs().stream().map(l -> {
			try {
				return new JSONObject(l);
			} catch (Exception e) {
				return new JSONObject();
			}
		}).filter(j -> event.equals(j.optString("event"))).collect(Collectors.toList());
	}

	@Test
	public void gameLogsReachTheLogServer() {
		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		platform.loginGame(game, "1", 5, "s1", "hero");
		platform.recordlevel(game, "2", 6, "s1", "hero");
		platform.offLine(game);
		FendaRaApi.level(game, "3", 7, "s1", "hero");
		// loginGame logs "character", recordlevel "levelup" and offLine "offLine", while
		// FendaRaApi.level shows up as a level record rather than an action line.
		TestSupport.idleUntil(() -> logged("character").size() == 1 && logged("levelup").size() == 1
				&& logged("offLine").size() == 1 && server.getLevelRecords().size() == 1);
		JSONObject level = logged("levelup").get(0);
		assertEquals("s1", level.optString("serverId"));
		// The levelup line carries recordlevel's arguments: server s1 and level 6.
		assertEquals(6, level.optInt("gameLevel"));
		assertEquals("3", server.getLevelRecords().get(0).get("step"));
	}

	@Test
	public void logCallsRefuseBadInputAndNoLogin() {
		// Input is checked before login: the empty step and the empty server id each get their own
		// toast, and only valid input reaches the login check.
		platform.recordlevel(game, "", 1, "s1", "hero");
		assertEquals("Step Error.", ShadowToast.getTextOfLatestToast());
		platform.loginGame(game, "1", 1, "", "hero");
		assertEquals("ServerId Error.", ShadowToast.getTextOfLatestToast());
		platform.recordlevel(game, "1", 1, "s1", "hero");
		assertEquals("Please login first.", ShadowToast.getTextOfLatestToast());
		// The refused loginGame call left the in-game flag unset.
		assertFalse(FendaRaPlatform.getLoginGame());
	}

	@Test
	public void linesKeptWhileTheLogServerIsDownGoWithTheNextUpload() throws Exception {
		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		server.setLogsDown(true);
		// The kept-lines file under the app's files directory; writing it first puts one line
		// ahead of the new ones.
		File kept = new File(game.getFilesDir(), "log/action.log");
		kept.getParentFile().mkdirs();
		// A kept line that the server refuses stays kept, while the lines after it go.
		Files.write(kept.toPath(), ("refused line" + System.lineSeparator()).getBytes());
		platform.loginGame(game, "1", 5, "s1", "hero");
		// While logs are down, the character line is appended to the kept file instead of reaching
		// the server.
		TestSupport.idleUntil(() -> new String(Files.readAllBytes(kept.toPath())).contains("character"));
		assertTrue(logged("character").isEmpty());
		server.setLogsDown(false);
		platform.offLine(game);
		TestSupport.idleUntil(() -> logged("character").size() == 1 && logged("offLine").size() == 1 && kept.exists()
				&& new String(Files.readAllBytes(kept.toPath())).equals("refused line" + System.lineSeparator()));
	}

	@Test
	public void onDestroySendsOffLineWhileInGameAndEndsTheLogin() {
		TestSupport.loginGuest(game, new TestSupport.AuthRecorder());
		platform.loginGame(game, "1", 5, "s1", "hero");
		// onDestroy clears the in-game and login flags at once, and offLine reaches the server
		// afterwards.
		platform.onDestroy(game);
		assertFalse(FendaRaPlatform.getLoginGame());
		assertFalse(FendaRaPlatform.isLogined());
		TestSupport.idleUntil(() -> logged("offLine").size() == 1);
	}
}
