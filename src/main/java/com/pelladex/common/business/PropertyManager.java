/*
 * Loads connection settings (system name, user, password, secure-connection flag and a print key)
 * from vela.properties in the user's home folder, and can let the user change them in a modal SWT
 * dialog. loadProperty reads the file if it exists, then, when asked, calls edit. edit runs its
 * own event loop until the dialog closes, and writes the file through save only after OK. The
 * fields are shared by the dialog listeners, save and the getters, so the getters return the
 * values from the last load or the last confirmed edit.
 */
package com.pelladex.common.business;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Gestione delle proprietà del programma, salvate nel file vela.properties
 * della cartella utente.
 */
public class PropertyManager {

	/**
	 * Parent of the edit dialog and used nowhere else, so loading without editing never touches
	 * it.
	 */
	private Shell shell;
	private String sysname;
	private String user;
	private String password;
	private boolean secured;
	private String keyPrint;
	/**
	 * Set by the OK listener and read after the event loop ends; edit resets it to false before
	 * opening, so closing or cancelling never saves.
	 */
	private boolean ok;

	/**
	 * Crea il gestore delle proprietà.
	 */
	public PropertyManager(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Legge le proprietà dal file; se edit è true apre la finestra di modifica.
	 */
	public void loadProperty(boolean edit) throws IOException {
		// When the file is absent the fields keep what they had: null and false on a new instance.
		File file = this.getFile();
		if (file.exists()) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			}
			this.sysname = p.getProperty("sysname");
			this.user = p.getProperty("user");
			this.password = p.getProperty("password");
			// A missing or non-"true" value (case-insensitive) gives false; keys missing from the
			// file give null strings.
			this.secured = Boolean.parseBoolean(p.getProperty("secured"));
			this.keyPrint = p.getProperty("keyPrint");
		}
		if (edit) {
			this.edit();
		}
	}

	private File getFile() {
		// Resolved on every call, so changing the user.home system property changes which file
		// later loads and saves use.
		return new File(System.getProperty("user.home"), "vela.properties");
	}

	/**
	 * Adds one label plus text-field row to the two-column grid; a null value is shown as empty
	 * text.
	 */
	private Text text(Shell dialog, String label, String value, int style) {
		new Label(dialog, SWT.NONE).setText(label);
		Text t = new Text(dialog, SWT.BORDER | style);
		t.setText(value == null ? "" : value);
		return t;
	}

	private void edit() throws IOException {
		Shell dialog = new Shell(this.shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.setText("Proprietà");
		dialog.setLayout(new GridLayout(2, false));
		Text tSys = this.text(dialog, "Sistema", this.sysname, SWT.NONE);
		Text tUser = this.text(dialog, "Utente", this.user, SWT.NONE);
		Text tPwd = this.text(dialog, "Password", this.password, SWT.PASSWORD);
		// Empty label fills the first column so the checkbox lands in the value column.
		new Label(dialog, SWT.NONE);
		Button bSec = new Button(dialog, SWT.CHECK);
		bSec.setText("Connessione sicura");
		bSec.setSelection(this.secured);
		Text tKey = this.text(dialog, "Chiave", this.keyPrint, SWT.NONE);
		this.ok = false;
		Button bOk = new Button(dialog, SWT.PUSH);
		bOk.setText("OK");
		// OK copies every field back, including empty strings, then disposes the dialog, which
		// ends the loop below.
		bOk.addListener(SWT.Selection, e -> {
			this.sysname = tSys.getText();
			this.user = tUser.getText();
			this.password = tPwd.getText();
			this.secured = bSec.getSelection();
			this.keyPrint = tKey.getText();
			this.ok = true;
			dialog.dispose();
		});
		Button bCancel = new Button(dialog, SWT.PUSH);
		bCancel.setText("Annulla");
		bCancel.addListener(SWT.Selection, e -> dialog.dispose());
		dialog.setDefaultButton(bOk);
		dialog.pack();
		dialog.open();
		Display display = dialog.getDisplay();
		// Nested event loop: edit does not return until the dialog is disposed.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (this.ok) {
			this.save();
		}
	}

	private void save() throws IOException {
		Properties p = new Properties();
		// Null fields are written as empty strings because Properties refuses null values; after a
		// reload they come back as "" rather than null.
		p.setProperty("sysname", this.sysname == null ? "" : this.sysname);
		p.setProperty("user", this.user == null ? "" : this.user);
		p.setProperty("password", this.password == null ? "" : this.password);
		p.setProperty("secured", String.valueOf(this.secured));
		p.setProperty("keyPrint", this.keyPrint == null ? "" : this.keyPrint);
		// Rewrites the whole file with the current values.
		try (OutputStream out = new FileOutputStream(this.getFile())) {
			p.store(out, null);
		}
	}

	/**
	 * Restituisce il nome del sistema.
	 */
	public String getSysname() {
		return this.sysname;
	}

	/**
	 * Restituisce l'utente.
	 */
	public String getUser() {
		return this.user;
	}

	/**
	 * Restituisce la password.
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * Indica se usare una connessione sicura.
	 */
	public boolean isSecured() {
		return this.secured;
	}

	/**
	 * Restituisce la chiave di licenza della stampa.
	 */
	public String getKeyPrint() {
		return this.keyPrint;
	}
}
