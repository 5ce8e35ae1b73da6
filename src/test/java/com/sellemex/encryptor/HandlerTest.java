/*
 * Tests that each Handler encrypt method round-trips through its matching decrypt method into a
 * QParam, and that a mismatched salt flag or truncated input sets the error flag instead of
 * throwing.
 */
package com.sellemex.encryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import com.sellemex.encryptor.model.QParam;

public class HandlerTest {
	@Test
	public void encryptIntLongStringRoundTrips() throws Exception {
		// Both flag values run, and decrypt must get the same flag that encrypt used.
		for (boolean withSalt : new boolean[] {false, true}) {
			// The int and long come back as decimal strings.
			QParam q = Handler.decrypt(Handler.encrypt(-42, 9876543210L, "some data", withSalt), withSalt);
			assertFalse(q.isError());
			assertEquals("-42", q.getB());
			assertEquals("9876543210", q.getL());
			assertEquals("some data", q.getDs());
		}
	}

	@Test
	public void encryptWithTokenAppendsTokenToData() throws Exception {
		QParam q = Handler.decrypt(Handler.encrypt(7, 8L, "data", "token", false), false);
		assertFalse(q.isError());
		assertEquals("7", q.getB());
		assertEquals("8", q.getL());
		// The token is appended to the data with no separator.
		assertEquals("datatoken", q.getDs());
	}

	@Test
	public void encryptStrRoundTrips() throws Exception {
		QParam q = Handler.decryptStr(Handler.encryptStr("plain text", true), true);
		assertFalse(q.isError());
		assertEquals("plain text", q.getStr());
	}

	@Test
	public void decryptStrReadsRawCipherBytes() throws Exception {
		// encryptStr returns Base64 text, and decoding it gives the raw bytes that the byte[]
		// overload takes.
		byte[] raw = Base64.decodeBase64(Handler.encryptStr("raw bytes", false));
		QParam q = Handler.decryptStr(raw, false);
		assertFalse(q.isError());
		assertEquals("raw bytes", q.getStr());
	}

	@Test
	public void wrongKeySetOrGarbledTokenSetsErrorFlag() throws Exception {
		assertTrue(Handler.decrypt(Handler.encrypt(1, 2L, "salted", true), false).isError());
		String token = Handler.encryptStr("some longer text to truncate", false);
		// Cutting three trailing characters damages the token, and both overloads must report this
		// through isError.
		String truncated = token.substring(0, token.length() - 3);
		assertTrue(Handler.decryptStr(truncated, false).isError());
		assertTrue(Handler.decryptStr(Base64.decodeBase64(truncated), false).isError());
	}

	@Test
	public void mainPrintsDecryptedSample() throws Exception {
		// Standard output goes to a buffer and is restored in finally, so later tests print
		// normally.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Handler.main();
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString("UTF-8").contains("QParam [isError=false,"));
	}
}
