/*
 * Checks that text comes back unchanged after encrypting and decrypting, with the default cipher
 * and with RC4. It also reads a field from an encrypted log data identifier and checks that auth
 * tokens give back their organisation id.
 */
package com.garnelin.data.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URLDecoder;

import org.junit.Test;

public class EncryptUtilTest {

	@Test
	public void encryptedStringsDecryptToTheSameString() throws Exception {
		String text = "sNum:1400000000000,dclNum:12,shardId:s1,";
		assertEquals(text, EncryptUtil.decrypt(EncryptUtil.encrypt(text)));
		assertEquals(text, EncryptUtil.decrypt(EncryptUtil.encrypt(text, "RC4"), "RC4"));
		String encoded = EncryptUtil.getEncryptedAndEncodedLogDataIdentifier(text);
		// The identifier comes back URL-encoded, so it is decoded before getValueFromAuth reads
		// the value after "dclNum:", here "12".
		assertEquals("12", EncryptUtil.getValueFromAuth(URLDecoder.decode(encoded, "UTF-8"), "dclNum:"));
	}

	@Test
	public void authTokenGivesItsOrganizationBack() {
		String token = EncryptUtil.getAuthToken("org42");
		// The same organisation always gives the same token.
		assertEquals(token, EncryptUtil.getAuthToken("org42"));
		assertEquals("org42", EncryptUtil.getOrgIdFromToken(token));
		assertEquals("org42", EncryptUtil.getOrgIdFromDecryptedToken(token));
		// A string that is not a token gives null.
		assertNull(EncryptUtil.getOrgIdFromToken("madeUpToken"));
	}
}
