/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. One key, built from the
 * KEY bytes, is held by a lazily created singleton. encrypt returns Base64 without line wrapping,
 * and decrypt reverses both steps. A new Cipher is made on each call, so the shared instance keeps
 * no cipher state between calls.
 */
package com.zenrevio.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the reward passwords kept in SQLite with AES under the app's fixed key. The cipher
 * text is stored as Base64.
 */
public class WebkeysEncryption {

	private static final byte[] KEY = "zenrevioWebkeys1".getBytes();
	private static WebkeysEncryption instance;
	private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");

	private WebkeysEncryption() {
	}

	public static synchronized WebkeysEncryption getInstance() {
		// synchronized, so two threads cannot each create an instance.
		if (instance == null)
			instance = new WebkeysEncryption();
		return instance;
	}

	public String encrypt(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Padding rounds up to whole 16-byte blocks: a 5-byte text becomes 16 bytes, which is 24
		// Base64 characters. getBytes uses the platform's default charset, as does new String in
		// decrypt.
		return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)));
	}
}
