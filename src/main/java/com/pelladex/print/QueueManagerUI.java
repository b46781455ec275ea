/*
 * Lets the user pick one of the output queues a QueueManager holds. Each queue's path is listed,
 * and the dialog blocks in a modal event loop. It returns the chosen OutputQueue, or null on
 * cancel, on close, or on OK with nothing selected.
 */
package com.pelladex.print;

import com.ibm.as400.access.OutputQueue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Finestra per la scelta della coda di stampa.
 */
public class QueueManagerUI {

	private QueueManager qmgr;
	private Shell parent;
	private OutputQueue result;

	/**
	 * Crea la finestra per il gestore delle code indicato.
	 */
	public QueueManagerUI(QueueManager qmgr, Shell parent) {
		this.qmgr = qmgr;
		this.parent = parent;
	}

	/**
	 * Apre la finestra e restituisce la coda scelta, null se annullata.
	 */
	public OutputQueue open() {
		// Reset on each call so a reused instance never returns an earlier choice.
		this.result = null;
		// The array is read once and the list items are added in its order, so list index i always
		// matches queues[i].
		OutputQueue[] queues = this.qmgr.getQueues();
		Shell dialog = new Shell(this.parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.setText("Cambia coda di stampa");
		dialog.setLayout(new GridLayout(2, false));
		// Single selection, so one selection index identifies the choice.
		List list = new List(dialog, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// A fixed 200-pixel height keeps a long queue list from growing the dialog; the vertical
		// scrollbar covers the rest.
		gd.heightHint = 200;
		list.setLayoutData(gd);
		for (OutputQueue q : queues) {
			list.add(q.getPath());
		}
		Button bOk = new Button(dialog, SWT.PUSH);
		bOk.setText("OK");
		bOk.addListener(SWT.Selection, e -> {
			int i = list.getSelectionIndex();
			// getSelectionIndex gives -1 with no selection, so OK then behaves like cancel and
			// returns null.
			this.result = i < 0 ? null : queues[i];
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
		return this.result;
	}
}
