/*
 * Checks that kCheck rejects null, empty, malformed, impossible-date, expired and foreign keys,
 * each by matching part of the KeyException message. The keys built here have the exact format
 * kCheck expects, but their expiry is always in the past.
 */
package com.pelladex.common.business;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelladex.common.exceptions.KeyException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;

/**
 * Il controllo della licenza rifiuta ogni chiave che non sia valida; nessuna chiave valida è creata.
 */
public class KManagerTest {

	/** Una chiave scaduta il 31/12/2020 per quel numero di serie e prodotto. */
	private static String expiredKey(String serial, int product) throws Exception {
		// A past expiry gives a correctly signed key that must still fail, so no valid key ever
		// exists in the tests.
		String expiry = "20201231";
		return expiry + "-" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
				.digest((serial + "/" + product + "/" + expiry).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * fail throws an AssertionError, which this catch does not take, so an accepted key makes the
	 * test fail.
	 */
	private static void assertRefused(String key, String serial, int product, String reason) {
		try {
			KManager.kCheck(key, serial, product);
			fail("chiave accettata: " + key);
		} catch (KeyException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(reason));
		}
	}

	@Test
	public void refusesMissingAndMalformedKeys() {
		assertRefused(null, "S10A1B2C", 1, "non valida");
		assertRefused("", "S10A1B2C", 1, "non valida");
		// A short hex part fails the format pattern.
		assertRefused("20991231-1234", "S10A1B2C", 1, "non valida");
		// Matches the format, but month 13 fails the date parse, which runs before the digest
		// check.
		assertRefused("20991399-" + "0".repeat(64), "S10A1B2C", 1, "scadenza");
	}

	@Test
	public void refusesExpiredKey() throws Exception {
		assertRefused(expiredKey("S10A1B2C", 1), "S10A1B2C", 1, "scaduta il 31/12/2020");
	}

	@Test
	public void refusesKeyOfAnotherSystemOrProduct() throws Exception {
		// The digest check comes before the expiry check, so a key for another serial or product
		// fails as not issued even though it is also expired.
		assertRefused(expiredKey("S9999999", 1), "S10A1B2C", 1, "non è stata rilasciata");
		assertRefused(expiredKey("S10A1B2C", 2), "S10A1B2C", 1, "non è stata rilasciata");
	}
}
