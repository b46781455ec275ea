/*
 * Shows a message in a modal dialog with a reply field. It blocks in its own event loop until the
 * dialog closes, then returns the typed reply, or null if the user cancelled or closed the window.
 */
package com.pelladex.print;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Finestra per rispondere al messaggio di una stampa.
 */
public class PrintMessaggeUI {

	private Shell parent;
	private String result;

	/**
	 * Crea la finestra di risposta.
	 */
	public PrintMessaggeUI(Shell parent) {
		this.parent = parent;
	}

	/**
	 * Mostra il messaggio e restituisce la risposta, null se annullata.
	 */
	public String open(String message) {
		// Reset on each call so a reused instance never returns an earlier answer.
		this.result = null;
		Shell dialog = new Shell(this.parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.setText("Rispondi al messaggio");
		dialog.setLayout(new GridLayout(2, false));
		Label lMsg = new Label(dialog, SWT.WRAP);
		lMsg.setText(message == null ? "" : message);
		// Spans both columns; the 300-pixel width hint makes the wrapping label break long
		// messages instead of stretching the dialog.
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd.widthHint = 300;
		lMsg.setLayoutData(gd);
		new Label(dialog, SWT.NONE).setText("Risposta");
		Text tReply = new Text(dialog, SWT.BORDER);
		tReply.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button bOk = new Button(dialog, SWT.PUSH);
		bOk.setText("OK");
		bOk.addListener(SWT.Selection, e -> {
			// An empty field still returns "", so an empty confirmed reply stays distinct from the
			// null of a cancel.
			this.result = tReply.getText();
			dialog.dispose();
		});
		Button bCancel = new Button(dialog, SWT.PUSH);
		bCancel.setText("Annulla");
		bCancel.addListener(SWT.Selection, e -> dialog.dispose());
		dialog.setDefaultButton(bOk);
		dialog.pack();
		dialog.open();
		Display display = dialog.getDisplay();
		// Blocks until OK, Annulla or the window close disposes the dialog.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return this.result;
	}
}
