/*
 * Checks that a SerializableCookie wrapping a BasicClientCookie with every field set comes back
 * with the same name, value, comment, domain, expiry, path, version and secure flag after two
 * serialization round trips, so a cookie read from a saved store can itself be saved again.
 */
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

/** A cookie written and read back through Java serialization, once or again, keeps its fields. */
@RunWith(RobolectricTestRunner.class)
public class SerializableCookieTest {

	@Test
	public void cookieSurvivesSerialization() throws Exception {
		BasicClientCookie cookie = new BasicClientCookie("sid", "abc123");
		cookie.setComment("session");
		cookie.setDomain("127.0.0.1");
		// A fixed instant, so the equality check after reading back compares exact milliseconds.
		cookie.setExpiryDate(new Date(1700000000000L));
		cookie.setPath("/account");
		cookie.setVersion(1);
		cookie.setSecure(true);
		// Saved, loaded, then saved and loaded again, as a persisted cookie store does.
		Cookie back = roundTrip(roundTrip(new SerializableCookie(cookie))).getCookie();
		assertEquals("sid", back.getName());
		assertEquals("abc123", back.getValue());
		assertEquals("session", back.getComment());
		assertEquals("127.0.0.1", back.getDomain());
		assertEquals(new Date(1700000000000L), back.getExpiryDate());
		assertEquals("/account", back.getPath());
		assertEquals(1, back.getVersion());
		assertTrue(back.isSecure());
	}

	/**
	 * Serializes the wrapper into an in-memory byte array and reads a new instance back from those
	 * bytes; the cast throws ClassCastException if the stream yields another type.
	 */
	private static SerializableCookie roundTrip(SerializableCookie cookie) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(cookie);
		// Closing flushes the object stream's buffered data into the byte array; reading before
		// this could hit the end of the stream.
		out.close();
		return (SerializableCookie) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}
