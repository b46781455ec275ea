package com.pelladex.print;

import com.pelladex.common.business.PropertyManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Esempio (non un test): fa la parte di un programma contenitore che carica il gestore
 * delle stampe tramite VelaApps.
 */
public class HostExample {

	/**
	 * @param args - String [] non usato
	 * @throws Exception se le proprietà non si possono leggere
	 */
	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Contenitore");
		shell.setSize(900, 500);
		shell.setLayout(new GridLayout(1, false));
		Menu menu = new Menu(shell, SWT.BAR);
		// The bar must exist before the app adds its items through setMenu.
		shell.setMenuBar(menu);
		PropertyManager props = new PropertyManager(shell);
		// Properties load before appLoad so the app starts with them. false skips the dialog.
		props.loadProperty(false);
		SpoolUI app = new SpoolUI(false, display);
		app.appLoad(shell, props);
		app.setMenu(menu);
		// Runs appClose before the window goes, but its result is not used.
		shell.addListener(SWT.Close, e -> app.appClose());
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Frees the native resources once the window has closed.
		display.dispose();
	}
}
