package com.pelladex.print.exceptions;

/**
 * Errore nel caricamento delle stampe su spool.
 */
public class SpoolException extends Exception {

	/**
	 * Exception is Serializable, so a fixed version id is declared. The cause is kept for the
	 * trace.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message - String descrizione dell'errore
	 * @param cause - Throwable errore originale
	 */
	public SpoolException(String message, Throwable cause) {
		super(message, cause);
	}
}
