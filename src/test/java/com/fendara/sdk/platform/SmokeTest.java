package com.fendara.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendara.sdk.TestSupport;
import com.fendara.stub.FendaRaStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Before
	public void setUp() {
		TestSupport.resetSdk();
	}

	@Test
	public void quickStartMakesAGuest() {
		FendaRaStubServer server = TestSupport.server();
		Activity game = TestSupport.gameActivity();
		TestSupport.AuthRecorder auth = new TestSupport.AuthRecorder();
		TestSupport.loginGuest(game, auth);
		assertTrue(FendaRaPlatform.isLogined());
		assertEquals(auth.result.getToken(), server.findAccount(auth.result.getUserId()).getToken());
	}
}
