package com.pelladex.common.exceptions;

/**
 * Chiave di licenza mancante, non valida o scaduta.
 */
public class KeyException extends Exception {

	/**
	 * Exception is Serializable, so a fixed version id is declared.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message - String motivo del rifiuto
	 */
	public KeyException(String message) {
		super(message);
	}
}
