package com.fendara.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: a cookie written and read back through Java serialization keeps its fields. */
@RunWith(RobolectricTestRunner.class)
public class SerializableCookieTest {

	@Test
	public void cookieSurvivesSerialization() throws Exception {
		BasicClientCookie cookie = new BasicClientCookie("sid", "abc123");
		cookie.setComment("session");
		cookie.setDomain("127.0.0.1");
		cookie.setExpiryDate(new Date(1700000000000L));
		cookie.setPath("/account");
		cookie.setVersion(1);
		cookie.setSecure(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new SerializableCookie(cookie));
		out.close();

		Cookie back = ((SerializableCookie) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject()).getCookie();
		assertEquals("sid", back.getName());
		assertEquals("abc123", back.getValue());
		assertEquals("session", back.getComment());
		assertEquals("127.0.0.1", back.getDomain());
		assertEquals(new Date(1700000000000L), back.getExpiryDate());
		assertEquals("/account", back.getPath());
		assertEquals(1, back.getVersion());
		assertTrue(back.isSecure());
	}
}
