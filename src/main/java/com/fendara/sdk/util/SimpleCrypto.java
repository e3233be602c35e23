package com.fendara.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the 16-character seed from the init config as both key and IV;
 * the cipher text is Base64 without line breaks.
 */
public class SimpleCrypto {
	public static String SEED_16_CHARACTER = "";
	private static SimpleCrypto instance;

	public static SimpleCrypto getInstance() {
		if (instance == null) {
			instance = new SimpleCrypto();
		}
		return instance;
	}

	public String encrypt(String text) throws Exception {
		byte[] seed = SEED_16_CHARACTER.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seed, "AES"), new IvParameterSpec(seed));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
