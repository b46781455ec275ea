package com.pelladex.common.container.interfaces;

import com.pelladex.common.business.PropertyManager;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Applicazione che un programma contenitore carica al suo interno.
 */
public interface VelaApps {

	/**
	 * Chiude l'applicazione.
	 * 
	 * @return true se l'applicazione si puo' chiudere
	 */
	boolean appClose();

	/**
	 * Costruisce l'applicazione nel contenitore.
	 * 
	 * @param composite - Composite contenitore
	 * @param props - PropertyManager proprietà del contenitore
	 * @return il Composite creato dall'applicazione
	 */
	Composite appLoad(Composite composite, PropertyManager props);

	/**
	 * Riavvia l'applicazione con le nuove proprietà.
	 * 
	 * @param props - PropertyManager proprietà del contenitore
	 * @return true se riavviata
	 */
	boolean appRestart(PropertyManager props);

	/**
	 * @return il nome dell'applicazione
	 */
	String getAppName();

	/**
	 * Aggiunge le voci dell'applicazione alla barra dei menu del contenitore.
	 * 
	 * @param menu - Menu barra dei menu
	 * @return true se aggiunte
	 */
	boolean setMenu(Menu menu);
}
