package com.pelladex.common.business;

import com.pelladex.common.exceptions.KeyException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HexFormat;

/**
 * Controllo della chiave di licenza: una chiave vale per un numero di serie e un prodotto fino
 * alla sua data di scadenza. La chiave è la scadenza (yyyyMMdd), un trattino e il digest
 * SHA-256 in esadecimale di numero di serie, prodotto e scadenza.
 */
public final class KManager {

	/**
	 * Only static checks are offered, so no instance is ever created.
	 */
	private KManager() {
	}

	/**
	 * Controlla la chiave per il numero di serie e il prodotto.
	 * 
	 * @param key - String chiave di licenza
	 * @param serial - String numero di serie del sistema
	 * @param product - int prodotto
	 * @throws KeyException se la chiave manca, è malformata, è di un altro sistema o prodotto, o
	 * è scaduta
	 */
	public static void kCheck(String key, String serial, int product) throws KeyException {
		// The whole key must match: eight digits, a hyphen, then 64 lowercase hex digits, 73
		// characters in all. Uppercase hex is refused.
		if (key == null || !key.matches("\\d{8}-[0-9a-f]{64}")) {
			throw new KeyException("Chiave mancante o non valida");
		}
		String expiry = key.substring(0, 8);
		LocalDate date;
		try {
			// BASIC_ISO_DATE resolves strictly, so a month or day that does not exist, such as
			// month 13, fails here.
			date = LocalDate.parse(expiry, DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException e) {
			throw new KeyException("Data di scadenza della chiave non valida");
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((serial + "/" + product + "/" + expiry).getBytes(StandardCharsets.UTF_8));
			// The 64 hex digits parse to 32 bytes, the SHA-256 length. The digest is checked
			// before the date, so a key for another system reports that even when it has expired.
			// The tests rely on this order.
			if (!MessageDigest.isEqual(digest, HexFormat.of().parseHex(key.substring(9)))) {
				throw new KeyException("La chiave non è stata rilasciata per questo sistema");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new KeyException("Impossibile controllare la chiave: " + e.getMessage());
		}
		// A key is still accepted on its expiry day and fails from the next day of the local
		// clock.
		if (date.isBefore(LocalDate.now())) {
			throw new KeyException("Chiave scaduta il " + date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		}
	}
}
