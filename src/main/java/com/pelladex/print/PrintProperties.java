package com.pelladex.print;

/**
 * Proprietà modificabili di una stampa: copie e dati utente.
 */
public class PrintProperties {

	/**
	 * No range check is done here. The dialog limits copies to 1–255 and user data to 10
	 * characters, but the setters accept any value.
	 */
	private int copies;
	private String userData;

	/**
	 * @param copies - int numero di copie
	 * @param userData - String dati utente
	 */
	public PrintProperties(int copies, String userData) {
		this.copies = copies;
		this.userData = userData;
	}

	/**
	 * @return il numero di copie
	 */
	public int getCopies() {
		return this.copies;
	}

	/**
	 * @param copies - int numero di copie
	 */
	public void setCopies(int copies) {
		this.copies = copies;
	}

	/**
	 * @return i dati utente
	 */
	public String getUserData() {
		return this.userData;
	}

	/**
	 * @param userData - String dati utente
	 */
	public void setUserData(String userData) {
		this.userData = userData;
	}
}
