package com.pelladex.pdf.enumerations;

/**
 * Formati in cui si converte una stampa.
 */
public enum PrintDocType {
	/**
	 * XLS and DOC are written by SpoolManager as .xlsx and .docx.
	 */
	PDF, XLS, DOC, TIF
}
