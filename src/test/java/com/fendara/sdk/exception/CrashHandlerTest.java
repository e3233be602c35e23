/*
 * Checks that init installs a handler for uncaught exceptions that reports the crash and still
 * calls the handler that was set before. The test installs a recording handler, inits the SDK,
 * crashes a thread and expects the message in the stub server's crash logs. With the server's logs
 * down, the crash must land in log/crash.log under the app's files directory, and the recording
 * handler must have run for both crashes.
 */
package com.fendara.sdk.exception;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fendara.sdk.TestSupport;
import com.fendara.stub.FendaRaStubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After init an uncaught exception reaches the crash log, then the previous handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private static void crash(String message) throws InterruptedException {
		// The exception escapes the thread's run, so it goes to the default handler; join waits
		// until that has happened.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		thread.join();
	}

	@Test
	public void uncaughtExceptionGoesToTheCrashLogThenThePreviousHandler() throws Exception {
		TestSupport.resetSdk();
		FendaRaStubServer server = TestSupport.server();
		Activity game = TestSupport.gameActivity();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<String> previous = new ArrayList<String>();
		// Installed before init so the SDK finds it as the previous handler and passes crashes on
		// to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e.getMessage()));
		try {
			TestSupport.init(game);
			crash("boom-up");
			TestSupport.idleUntil(() -> server.getCrashLogs().stream().anyMatch(l -> l.contains("boom-up")));
			// One crash so far, so the previous handler was called exactly once.
			assertEquals(1, previous.size());

			// With logs refused by the server, the crash is kept in a file instead.
			server.setLogsDown(true);
			crash("boom-down");
			File kept = new File(game.getFilesDir(), "log/crash.log");
			TestSupport.idleUntil(() -> kept.exists() && new String(Files.readAllBytes(kept.toPath())).contains("boom-down"));
			assertEquals(2, previous.size());
		} finally {
			// The default handler is JVM-wide, so it is restored even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
