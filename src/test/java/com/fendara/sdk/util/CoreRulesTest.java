/*
 * Unit checks for rules the SDK relies on: SimpleCrypto output that the server's decrypt turns
 * back into the same text, DateHelper.isSameDay on calendar days, how JFConfigUtil builds URLs
 * from the stored config, and which AppsFlyer install data prepareAppsFlyerSource keeps. Only the
 * config test needs init and the server.
 */
package com.fendara.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.fendara.sdk.TestSupport;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.stub.FendaRaStubServer;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the SDK's calls rest on: encryption, same-day checks, config parsing, install attribution. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void simpleCryptoAgreesWithTheServersDecryption() throws Exception {
		// Uses the server's seed so both sides share the key.
		SimpleCrypto.SEED_16_CHARACTER = FendaRaStubServer.SEED;
		// Non-ASCII characters and 40 extra characters check that encoding and longer input
		// survive the round trip.
		String text = "{\"uid\":\"10000001\",\"goodsName\":\"Gems für 0,99 €\"}" + new String(new char[40]).replace('\0', 'x');
		String sent = SimpleCrypto.getInstance().encrypt(text);
		// The output has no line breaks, so it fits in one request field.
		assertFalse(sent.contains("\n"));
		// decrypt is private on the server class, so it is reached through reflection and invoked
		// as a static method with a null receiver.
		Method decrypt = FendaRaStubServer.class.getDeclaredMethod("decrypt", String.class);
		decrypt.setAccessible(true);
		assertEquals(text, decrypt.invoke(null, sent));
	}

	@Test
	public void isSameDayComparesCalendarDays() {
		Calendar c = Calendar.getInstance();
		// One second after midnight and one second before the next midnight share a day; one
		// second into the next day and the same date a year earlier must both differ, so the year
		// is compared too, not only month and day.
		c.set(2024, Calendar.MARCH, 10, 0, 0, 1);
		long morning = c.getTimeInMillis();
		c.set(2024, Calendar.MARCH, 10, 23, 59, 59);
		long night = c.getTimeInMillis();
		c.set(2024, Calendar.MARCH, 11, 0, 0, 1);
		long nextDay = c.getTimeInMillis();
		c.set(2023, Calendar.MARCH, 10, 12, 0, 0);
		long yearBefore = c.getTimeInMillis();
		assertTrue(DateHelper.isSameDay(morning, night));
		assertFalse(DateHelper.isSameDay(night, nextDay));
		assertFalse(DateHelper.isSameDay(morning, yearBefore));
	}

	@Test
	public void configParsingAddsSlashesAndAppliesTheChannelsOwnLinks() throws Exception {
		TestSupport.resetSdk();
		TestSupport.server();
		Activity game = TestSupport.gameActivity();
		TestSupport.init(game);
		String base = FendaRaStubServer.BASE_URL;
		// The pay URL gains a trailing slash, while the website URL comes back without one.
		assertEquals(base + "/pay/", JFConfigUtil.getConfig().getFendaraPayUrl());
		assertEquals(base + "/website", JFConfigUtil.getConfig().getWebSiteUrl());

		// The stored config is Base64-encoded JSON under "FendaraKey"; it is edited and stored
		// back to give the channel its own links.
		JSONObject config = new JSONObject(new String(Base64.decode(
				SharedPreferenceUtil.getPrefString(game, "FendaraKey", ""), Base64.DEFAULT)));
		// acId "1" matches the channel id init used, so awu and amu replace the website and
		// more-games URLs; once channelId becomes "2", the default website URL returns.
		config.put("acId", "1").put("awu", base + "/ch-web").put("amu", base + "/ch-more");
		FendaRaGeneraryUsing.setFendaraKey(game, Base64.encodeToString(config.toString().getBytes(), Base64.NO_WRAP));
		JFConfigUtil.getInstance().init(game);
		assertEquals(base + "/ch-web", JFConfigUtil.getConfig().getWebSiteUrl());
		assertEquals(base + "/ch-more", JFConfigUtil.getConfig().getMoreGameUrl());
		FendaRaApi.channelId = "2";
		JFConfigUtil.getInstance().init(game);
		assertEquals(base + "/website", JFConfigUtil.getConfig().getWebSiteUrl());
	}

	@Test
	public void appsFlyerSourceIsKeptOnlyForNonOrganicInstalls() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> data = new HashMap<String, String>();
		data.put("af_status", "Non-organic");
		data.put("media_source", "Facebook Ads");
		data.put("campaign", "spring");
		data.put("adset_id", "set-1");
		data.put("ad_id", "ad-1");
		data.put("af_siteid", "site-1");
		data.put("af_sub1", "sub-1");
		// For a "Facebook Ads" source, siteId comes from adset_id and subject from ad_id, and the
		// same JSON is saved under "AppsFlyerInstallSource".
		JSONObject facebook = new JSONObject(FendaRaApi.prepareAppsFlyerSource(game, data));
		assertEquals("set-1", facebook.getString("siteId"));
		assertEquals("ad-1", facebook.getString("subject"));
		assertEquals(facebook.toString(), new JSONObject(
				SharedPreferenceUtil.getPrefString(game, "AppsFlyerInstallSource", "")).toString());

		data.put("media_source", "googleadwords_int");
		// Any other source takes siteId from af_siteid and subject from af_sub1.
		JSONObject other = new JSONObject(FendaRaApi.prepareAppsFlyerSource(game, data));
		assertEquals("site-1", other.getString("siteId"));
		assertEquals("sub-1", other.getString("subject"));

		data.put("af_status", "Organic");
		// An organic install returns an empty string and also stores an empty string over the
		// earlier saved source, which the "null" default proves.
		assertEquals("", FendaRaApi.prepareAppsFlyerSource(game, data));
		assertEquals("", SharedPreferenceUtil.getPrefString(game, "AppsFlyerInstallSource", "null"));
	}
}
