/*
 * Encrypts strings into unpadded URL-safe Base64 with one key fixed in the class, decrypts them
 * back, and builds organization tokens on top of that. getAuthToken encrypts
 * "organizationId:<id>,". getOrgIdFromToken and getOrgIdFromDecryptedToken decrypt a token and
 * read the id back through getValueFromAuth; getOrgIdFromToken returns null instead of throwing.
 * The one-argument encrypt and decrypt use the AES algorithm name.
 */
package com.garnelin.data.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class EncryptUtil {

	static Logger log = Logger.getLogger(EncryptUtil.class);

	private static final String DEFAULT_ALGORITHM = "AES";
	private static final byte[] KEY = "gArNeLiN-k3y-16b".getBytes(StandardCharsets.UTF_8);
	private static final String ORGANIZATION_ID = "organizationId:";

	public static String encrypt(String text) {
		return encrypt(text, DEFAULT_ALGORITHM);
	}

	public static String decrypt(String encrypted) {
		return decrypt(encrypted, DEFAULT_ALGORITHM);
	}

	// The result is URL-safe Base64
	public static String encrypt(String text, String algorithm) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			// Every algorithm name gets the same key bytes, so a cipher that rejects that key
			// length fails here and surfaces as IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, algorithm));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
		} catch (Exception e) {
			throw new IllegalStateException("Could not encrypt with " + algorithm, e);
		}
	}

	public static String decrypt(String encrypted, String algorithm) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, algorithm));
			// Surrounding whitespace is trimmed before Base64 decoding. Malformed Base64,
			// ciphertext made with another key, or a null input all end as
			// IllegalArgumentException.
			byte[] decrypted = cipher.doFinal(Base64.getUrlDecoder().decode(encrypted.trim()));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not decrypt with " + algorithm, e);
		}
	}

	// Reads the value of one "key:value," pair out of an encrypted string
	public static String getValueFromAuth(String encrypted, String key) {
		String decrypted = decrypt(encrypted);
		int start = decrypted.indexOf(key);
		if (start < 0) {
			return null;
		}
		// For "organizationId:42," and the key "organizationId:", start moves from 0 to 15 and the
		// next comma is at 17, so "42" is returned; with no comma after the key, the rest of the
		// text is returned.
		start += key.length();
		int end = decrypted.indexOf(",", start);
		return end < 0 ? decrypted.substring(start) : decrypted.substring(start, end);
	}

	public static String getAuthToken(String organizationId) {
		return encrypt(ORGANIZATION_ID + organizationId + ",");
	}

	public static String getOrgIdFromDecryptedToken(String token) {
		return getValueFromAuth(token, ORGANIZATION_ID);
	}

	// null where the token is not one of getAuthToken's
	public static String getOrgIdFromToken(String token) {
		try {
			return getOrgIdFromDecryptedToken(token);
		} catch (Exception e) {
			log.error("Could not read organizationId from token:" + token);
			return null;
		}
	}

	public static String getEncryptedAndEncodedLogDataIdentifier(String logDataIdentifier) {
		try {
			return URLEncoder.encode(encrypt(logDataIdentifier), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
