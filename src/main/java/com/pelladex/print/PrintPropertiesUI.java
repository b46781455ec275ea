/*
 * Edits a PrintProperties object in place through a modal dialog, with copies in a spinner and
 * user data in a text field. OK writes both values back, while cancel or closing leaves the object
 * untouched. open blocks until the dialog closes and returns nothing, so the caller reads the same
 * object afterwards to see the result.
 */
package com.pelladex.print;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Finestra per modificare le proprietà di una stampa.
 */
public class PrintPropertiesUI {

	/**
	 * Shared with the caller: the OK listener changes this very instance.
	 */
	private PrintProperties ppr;
	private Shell parent;

	/**
	 * Crea la finestra per le proprietà indicate.
	 */
	public PrintPropertiesUI(PrintProperties ppr, Shell parent) {
		this.ppr = ppr;
		this.parent = parent;
	}

	/**
	 * Apre la finestra; con OK le modifiche sono scritte nelle proprietà.
	 */
	public void open() {
		Shell dialog = new Shell(this.parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.setText("Proprietà della stampa");
		dialog.setLayout(new GridLayout(2, false));
		new Label(dialog, SWT.NONE).setText("Copie");
		Spinner sCopies = new Spinner(dialog, SWT.BORDER);
		// Arguments are selection, minimum 1, maximum 255, no decimal digits, step 1 and page step
		// 10.
		sCopies.setValues(this.ppr.getCopies(), 1, 255, 0, 1, 10);
		new Label(dialog, SWT.NONE).setText("Dati utente");
		Text tUser = new Text(dialog, SWT.BORDER);
		// Allows at most 10 characters to be typed.
		tUser.setTextLimit(10);
		String data = this.ppr.getUserData();
		// A null user data value is shown as empty; after OK it is written back as "".
		tUser.setText(data == null ? "" : data);
		Button bOk = new Button(dialog, SWT.PUSH);
		bOk.setText("OK");
		bOk.addListener(SWT.Selection, e -> {
			// Both values are written only here; every other way of closing skips this.
			this.ppr.setCopies(sCopies.getSelection());
			this.ppr.setUserData(tUser.getText());
			dialog.dispose();
		});
		Button bCancel = new Button(dialog, SWT.PUSH);
		bCancel.setText("Annulla");
		bCancel.addListener(SWT.Selection, e -> dialog.dispose());
		dialog.setDefaultButton(bOk);
		dialog.pack();
		dialog.open();
		Display display = dialog.getDisplay();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
