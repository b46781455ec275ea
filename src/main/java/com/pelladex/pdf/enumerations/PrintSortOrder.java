package com.pelladex.pdf.enumerations;

/**
 * Colonne della tabella delle stampe per l'ordinamento, nell'ordine delle colonne.
 */
public enum PrintSortOrder {
	/**
	 * The ordinals index the row arrays in SpoolManager, so keep them in COLUMNS order.
	 */
	PRINTER_FILE, JOB, JOB_NUMBER, USER, CREATE_DATE, HELD, QUEUE, SPOOL_NUMBER, USER_DATA, PAGES, MESSAGE
}
