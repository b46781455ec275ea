/*
 * Shows an SWT window, or a panel inside a host container, that lists the spooled print files of
 * an IBM i system through the IBM Toolbox for Java classes and lets the user view, convert,
 * delete, hold, move or answer them. In standalone use the constructor runs initShell and then
 * init; a container enters through appLoad instead. init builds the widgets, reads connection
 * settings from the PropertyManager, connects, and fills the table. One SpoolManager holds the
 * loaded rows, and each table item stores its manager row index, so a selection still maps back to
 * the right print when log prints are hidden. Toolbar buttons and menu entries share one dispatch
 * in ActionHandler.run, and a single cached AS400 connection is checked and rebuilt on demand by
 * getAS400.
 */
package com.pelladex.print;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.OutputQueue;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.User;
import com.ibm.as400.access.UserList;
import com.pelladex.common.business.KManager;
import com.pelladex.common.business.PropertyManager;
import com.pelladex.common.container.interfaces.VelaApps;
import com.pelladex.common.exceptions.KeyException;
import com.pelladex.pdf.enumerations.PrintDocType;
import com.pelladex.pdf.enumerations.PrintSortOrder;
import com.pelladex.print.exceptions.SpoolException;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * <b>Gestione stampe su spool</b>
 * 
 * La classe gestisce la trasformazione delle stampe da formato spool AS400 a formato
 * PDF, le principali funzionalità gestite sono:
 * 
 * <ul>
 * <li>Gestione del profilo: selezionare il proprio profilo per utilizzare il manager. </li>
 * <li>Visualizzare le stampe presenti sullo spool e possibilità di generare un file PDF, 
 * Excel, Word e Tiff. </li>
 * <li>Differenziare le stampe principali dalle stampe di logging. </li>
 * <li>Possibilità di eliminare la stampa dallo spool. </li>
 * <li>Congelare o rilasciare la stampa. </li>
 * <li>Possibilità di cambiare la coda di stampa ad una stampa selezionata. </li>
 * <li>Aggiornare la pagina per vedere lo stato reale delle stampe presenti. </li>
 * <li>Rispondere ai messaggi associati alle stampe. </li>
 * </ul>
 *
 */
public class SpoolUI implements VelaApps {

	/**
	 * Larghezza della finestra
	 */
	public static int WIDTH = 700;
	/**
	 * Altezza della finestra
	 */
	public static int HEIGHT = 450;

	/**
	 * Tabella di visualizzazione stampe
	 */
	private Table table1 = null;

	/**
	 * Gestore delle stampe su spool
	 */
	private SpoolManager sm = null;

	/**
	 * Nome del sistema parametrizzato
	 */
	private String asProp = null;

	/**
	 * Utente parametrizzato
	 */
	private String userProp = null;

	/**
	 * Password parametrizzata
	 */
	private String pwdProp = null;

	/**
	 * Specifica se utilizzare una connessione sicura
	 */
	private boolean securedProp;

	/**
	 * Oggetto del sistema AS400
	 */
	private AS400 as400 = null;

	/**
	 * Versione del prodotto
	 */
	public static final String VERSION = "6.0.2";

	/**
	 * Barra degli strumenti
	 */
	private ToolBar toolBar = null;

	/**
	 * Pulsante per la selezione del profilo
	 */
	private ToolItem cbUtenti = null;

	/**
	 * Elenco degli utenti
	 */
	private UserList asUsers = null;

	/**
	 * Pulsante per le proprieta'
	 */
	private ToolItem bPref = null;

	/**
	 * Pulsante per visualizzazione della stampa
	 */
	private ToolItem bShow = null;

	/**
	 * Pulsante per l'eliminazione della stampa
	 */
	private ToolItem bDel = null;

	/**
	 * Pulsante per Congelare/Rilasciare la stampa
	 */
	private ToolItem bHold = null;

	/**
	 * Pulsante per cambiare la coda di stampa
	 */
	private ToolItem bQueue = null;

	/**
	 * Pulsante per ricaricare la tabella degli spool
	 */
	private ToolItem bReload = null;

	/**
	 * Pulsante per rispondere al messaggio
	 */
	private ToolItem bReply = null;

	/**
	 * Pulsante per la visualizzazione delle proprietà
	 */
	private ToolItem bProp = null;

	/**
	 * Pulsante per il PDF
	 */
	private ToolItem bPDF = null;

	/**
	 * Pulsante per l'excel
	 */
	private ToolItem bXLS = null;

	/*
	 * Pulsante per l'anteprima excel
	 */
	private ToolItem bXLSant = null;

	/**
	 * Pulsante per il Word
	 */
	private ToolItem bDOC = null;

	/*
	 * Pulsante per l'anteprima word
	 */
	private ToolItem bDOCant = null;

	/**
	 * Pulsante per il Tiff
	 */
	private ToolItem bTif = null;

	/*
	 * Pulsante per l'anteprima Tiff
	 */
	private ToolItem bTifant = null;

	/**
	 * Pulsante per la visualizzazione delle stampe di log
	 */
	private ToolItem bShowLog = null;

	/**
	 * Menu della combo di selezione del profilo attivo
	 */
	private Menu menuUtenti = null;

	/**
	 * Gestione delle code di stampa
	 */
	private QueueManager qmgr = null;

	/**
	 * Finestra contenitore del manager
	 */
	private Shell shell = null;

	/**
	 * Video
	 */
	private Display display = null;

	/**
	 * Gestore dei menu popup
	 */
	private PopupHandler popupHandler = null;

	/**
	 * Colore in primo piano
	 */
	private Color foregroundColor = null;

	/**
	 * Colori alternativi della lista
	 */
	private Color colorPari = null;
	/**
	 * Background for odd visible rows; loadTable alternates it with colorPari by counting shown
	 * rows only, so hidden log rows do not break the striping.
	 */
	private Color colorDispari = null;

	/**
	 * Cursori normali e cursore Attesa
	 */
	private Cursor cNormal = null;
	/**
	 * Both cursors are created only while null; appClose disposes them and sets them back to null,
	 * so a later loadUI builds fresh ones instead of reusing disposed handles.
	 */
	private Cursor cWait = null;

	/**
	 * Gestore delle proprietà
	 */
	private PropertyManager propMgr = null;

	/**
	 * Voci del menu principale
	 */
	private MenuItem file1 = null;
	/**
	 * Top-level entries of the menu bar; file1 exists only in standalone mode, because loadMenu
	 * skips the File menu when the class is embedded.
	 */
	private MenuItem file2 = null;
	private MenuItem file3 = null;
	private MenuItem file4 = null;
	private MenuItem file5 = null;
	private MenuItem file6 = null;

	/**
	 * Drop-down menus under those entries; ActionHandler also reads filemenu5 to turn a chosen
	 * sort entry into its position.
	 */
	private Menu filemenu1 = null;
	private Menu filemenu2 = null;
	private Menu filemenu3 = null;
	private Menu filemenu4 = null;
	private Menu filemenu5 = null;
	private Menu filemenu6 = null;

	/**
	 * ActionHandler.run matches these entries by identity. actionItem0 and actionItem15 are
	 * created only in standalone mode, so they stay null when the class is embedded.
	 */
	private MenuItem actionItem0 = null;
	private MenuItem actionItem1 = null;
	private MenuItem actionItem2 = null;
	private MenuItem actionItem3 = null;
	private MenuItem actionItem4 = null;
	private MenuItem actionItem5 = null;
	private MenuItem actionItem6 = null;
	private MenuItem actionItem7 = null;
	private MenuItem actionItem8 = null;
	private MenuItem actionItem9 = null;
	private MenuItem actionItem10 = null;
	private MenuItem actionItem11 = null;
	private MenuItem actionItem12 = null;
	private MenuItem actionItem13 = null;
	private MenuItem actionItem14 = null;
	private MenuItem actionItem15 = null;
	private MenuItem actionItem16 = null;
	private MenuItem actionItem17 = null;
	private MenuItem actionItem18 = null;
	private MenuItem actionItem19 = null;
	private MenuItem actionItem20 = null;
	private MenuItem actionItem21 = null;
	private MenuItem actionItem22 = null;
	private MenuItem actionItem23 = null;
	private MenuItem actionItem24 = null;
	private MenuItem actionItem25 = null;
	private MenuItem actionItem26 = null;
	private MenuItem actionItem27 = null;

	/**
	 * Root canvas that holds the toolbar and the table in a one-column grid. In standalone mode it
	 * fills the shell; when embedded, appLoad creates it inside the container's composite. Every
	 * dialog uses its shell as parent.
	 */
	private Canvas father = null;

	/**
	 * True only after appLoad has run. In that case the File menu, the preferences button and the
	 * first loadProperty(false) call are skipped, and finalize leaves the host shell alone.
	 */
	private boolean called = false;

	/**
	 * Funzione per testare la classe
	 * 
	 * @param args - String [] non usato
	 */
	public static void main(String[] args) {
		// Passing true with no Display makes the constructor create its own display, run the event
		// loop and end the process when the window closes.
		new SpoolUI(true);
	}

	/**
	 * Crea il form per la gestione della spool nello stile usato sull'iSeries
	 * 
	 * @param directCall - boolean true Se si sta chiamando la classe da un main
	 */
	public SpoolUI(boolean directCall) {
		// A null display marks standalone use and makes the two-argument constructor own the event
		// loop.
		this(directCall, null);
	}

	/**
	 * Crea il form per la gestione della spool nello stile usato sull'iSeries
	 * 
	 * @param directCall - boolean true Se si sta chiamando la classe da un main, false 
	 * se viene chiamata da menù
	 * @param display - Display Video in cui visualizzare la classe
	 */
	public SpoolUI(boolean directCall, Display display) {
		// Remembers whether a display was supplied before initShell replaces a null one. closeAll
		// then decides whether this object must run and end the event loop itself.
		this.display = display;
		boolean closeAll = false;
		if (this.display == null) {
			closeAll = true;
		}
		// With directCall false nothing is built here; a host is then expected to call appLoad,
		// which creates the widgets inside its own composite.
		if (directCall) {
			called = false;
			// initShell must run first: it creates the display, the shell with its menu bar, the
			// PropertyManager and the father canvas, and init uses all of them.
			this.initShell();
			this.init();
			this.father.layout();
			shell.open();

			// Only a self-created display gets this loop. It blocks until the shell is disposed,
			// then frees the display and ends the JVM, so code after the constructor never runs in
			// this case. With a supplied display the constructor returns right after open and the
			// caller's loop handles events.
			if (closeAll) {
				while (!shell.isDisposed()) {
					if (!this.display.readAndDispatch()) {
						this.display.sleep();
					}
				}
				this.display.dispose();
				System.exit(0);
			}
		}
	}

	private void initShell() {
		if (this.display == null) {
			// The application name is set before the Display is created, since SWT reads it at
			// that point.
			Display.setAppName("Vela Print Manager V." + VERSION);
			this.display = new Display();
		}
		this.shell = new Shell(this.display, SWT.CLOSE | SWT.TITLE | SWT.MIN
				| SWT.MAX | SWT.RESIZE);
		this.shell.setText("Vela Print Manager V." + VERSION);
		this.shell.setSize(WIDTH, HEIGHT);
		// ShellHandler drops the system connection when the user closes the window.
		shell.addShellListener(new ShellHandler(this));

		this.shell.setImage(new Image(this.display, this
				.getImagePath("images/pdf.gif")));
		// The menu bar is attached before init, because loadUI finds it again through
		// father.getShell().getMenuBar() to fill it.
		Menu menu = new Menu(this.shell, SWT.BAR);
		this.shell.setMenuBar(menu);

		// In standalone mode the properties manager is bound to this shell; when embedded, appLoad
		// takes the container's manager instead.
		propMgr = new PropertyManager(shell);

		this.shell.setLayout(new FillLayout());

		this.father = new Canvas(this.shell, SWT.NONE);
		// A single column stacks the toolbar above the table, which createTable adds later with
		// FILL_BOTH.
		GridLayout layout = new GridLayout(1, false);
		father.setLayout(layout);
	}

	/**
	 * Order matters here. loadUI creates sm, bPDF and bShowLog, which loadProperty, loadAS and
	 * reloadPrint all use. loadAS needs the connection settings that loadProperty reads.
	 */
	private void init() {
		this.loadUI();
		this.loadProperty();
		this.loadAS();
		this.reloadPrint(this.bShowLog.getSelection());
	}

	/**
	 * Copies system name, user, password and the secure flag from propMgr into fields read by
	 * getAS400. A failure is shown but does not stop startup, so the fields may stay null; loadAS
	 * checks for that.
	 */
	private void loadProperty() {
		try {
			this.bPDF.setEnabled(true);
			// When embedded, the host has already loaded the properties, so the getters below are
			// read without reloading.
			if (!called) {
				this.propMgr.loadProperty(false);
			}
			this.asProp = propMgr.getSysname();
			this.userProp = propMgr.getUser();
			this.pwdProp = propMgr.getPassword();
			this.securedProp = propMgr.isSecured();
		} catch (Exception e) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			if (e.getMessage() != null) {
				mb.setMessage(e.getMessage());
			} else {
				mb.setMessage(e.toString());
			}
			mb.open();
			e.printStackTrace();
		}
	}

	/**
	 * Checks the settings, opens a fresh connection, loads the spool list and then verifies the
	 * print key against the system. A KeyException gets one chance to enter a new key; any other
	 * failure is only reported.
	 */
	private void loadAS() {
		String serial = null;
		try {
			// An empty system name or a missing user or password opens the properties dialog.
			// propertyChanger ends the process if that dialog fails.
			if (this.asProp == null || this.userProp == null
					|| this.pwdProp == null || this.asProp.equals("")) {
				MessageBox mb = new MessageBox(father.getShell(),
						SWT.ICON_INFORMATION | SWT.OK);
				mb.setMessage("Non sono state settate in modo corretto le proprietà\n cliccare su Ok per impostarle");
				mb.open();
				this.propertyChanger();
			}
			sm.setUser(this.userProp);
			// Controllo se esiste la connessione
			if (as400 != null) {
				as400.disconnectAllServices();
				this.as400 = null;
			}
			sm.loadSpools(this.getAS400()); // sempre bisogna caricare le stampe
			// dal AS/400
			SystemValue sv = new SystemValue(getAS400(), "QSRLNBR");
			serial = "S" + sv.getValue().toString().trim();
			KManager.kCheck(this.propMgr.getKeyPrint(), serial, 1);
		} catch (KeyException ke) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			mb.setMessage("Chiave scaduta o non valida! cliccare su Ok pdr reimpostarla");
			mb.open();
			// After the user sets a new key, kCheck is tried only once more; a second failure
			// shows the message and ends the process.
			this.propertyChanger();

			try {
				KManager.kCheck(this.propMgr.getKeyPrint(), serial, 1);
			} catch (Exception e) {
				mb.setMessage("Chiave scaduta o non valida! Impossibile continuare");
				mb.open();
				System.exit(0);
			}
		} catch (Exception e) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			if (e.getMessage() != null) {
				mb.setMessage(e.getMessage());
			} else {
				mb.setMessage(e.toString());
			}
			mb.open();
			e.printStackTrace();
		}
	}

	/**
	 * Creates the popup handler, menus, toolbar, cursors, row colours and the SpoolManager, then
	 * wires the listeners. loadEvents must come after loadToolBar, because it attaches listeners
	 * to the buttons created there.
	 */
	private void loadUI() {
		this.popupHandler = new PopupHandler(this);
		if (!called) {
			// When embedded, the host adds these entries through setMenu instead.
			this.loadMenu(father.getShell().getMenuBar());
		}
		this.loadToolBar();
		if (this.cNormal == null) {
			this.cNormal = new Cursor(father.getShell().getDisplay(),
					SWT.CURSOR_ARROW);
		}
		if (this.cWait == null) {
			this.cWait = new Cursor(father.getShell().getDisplay(),
					SWT.CURSOR_WAIT);
		}
		// Row colours are created again on every call; appClose disposes the previous pair.
		this.colorPari = new Color(father.getShell().getDisplay(), 255, 255,
				255);
		this.colorDispari = new Color(father.getShell().getDisplay(), 244, 243,
				171);
		// A system colour: it is owned by the display, so appClose leaves it out of the list it
		// disposes.
		this.foregroundColor = father.getDisplay().getSystemColor(
				SWT.COLOR_BLACK);
		this.sm = new SpoolManager();
		this.loadEvents();

	}

	/**
	 * Builds the toolbar from left to right in the order the buttons are created. Every icon is
	 * loaded from the classpath through getImagePath.
	 */
	private void loadToolBar() {
		this.toolBar = new ToolBar(father, SWT.FLAT);

		this.toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.cbUtenti = new ToolItem(this.toolBar, SWT.DROP_DOWN);
		this.cbUtenti.setImage(new Image(father.getDisplay(),
				this.getImagePath("images/access.gif")));
		// The tooltip of the profile button also stores the selected profile: PopupHandler writes
		// the chosen name here and reloadPrint reads it. "*CURRENT" stands for the configured
		// user.
		this.cbUtenti.setToolTipText("*CURRENT");

		// The preferences button exists only in standalone mode. When embedded, bPref stays null,
		// and the comparisons in ActionHandler.run then never match it.
		if (!called) {
			this.bPref = new ToolItem(this.toolBar, SWT.PUSH);
			this.bPref.setImage(new Image(father.getDisplay(),
					this
							.getImagePath("toolbarbuttongraphics/general/Preferences24.gif")));
			this.bPref.setToolTipText("Proprietà");
		}

		this.bShow = new ToolItem(this.toolBar, SWT.PUSH);
		this.bShow.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/acrobatant.gif")));
		this.bShow.setToolTipText("Visualizza");

		this.bXLSant = new ToolItem(this.toolBar, SWT.PUSH);
		this.bXLSant.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/excelant.gif")));
		this.bXLSant.setToolTipText("Anteprima excel");

		this.bDOCant = new ToolItem(this.toolBar, SWT.PUSH);
		this.bDOCant.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/wordant.gif")));
		this.bDOCant.setToolTipText("Anteprima word");

		this.bTifant = new ToolItem(this.toolBar, SWT.PUSH);
		this.bTifant.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/tiffant.gif")));
		this.bTifant.setToolTipText("Anteprima immagini Tiff");

		this.bDel = new ToolItem(this.toolBar, SWT.PUSH);
		this.bDel.setImage(new Image(father.getDisplay(), this
				.getImagePath("toolbarbuttongraphics/general/Delete24.gif")));
		this.bDel.setToolTipText("Elimina");

		this.bHold = new ToolItem(this.toolBar, SWT.PUSH);
		this.bHold.setImage(new Image(father.getDisplay(), this
				.getImagePath("toolbarbuttongraphics/general/Properties24.gif")));
		this.bHold.setToolTipText("Congela/Rilascia");

		this.bQueue = new ToolItem(this.toolBar, SWT.PUSH);
		this.bQueue.setImage(new Image(father.getDisplay(), this
				.getImagePath("toolbarbuttongraphics/general/Print24.gif")));
		this.bQueue.setToolTipText("Cambia coda di stampa");

		this.bReload = new ToolItem(this.toolBar, SWT.PUSH);
		this.bReload.setImage(new Image(father.getDisplay(), this
				.getImagePath("toolbarbuttongraphics/general/Refresh24.gif")));
		this.bReload.setToolTipText("Aggiorna");

		this.bReply = new ToolItem(this.toolBar, SWT.PUSH);
		this.bReply.setImage(new Image(father.getDisplay(), this
				.getImagePath("toolbarbuttongraphics/general/Help24.gif")));
		this.bReply.setToolTipText("Rispondi al messaggio");

		this.bPDF = new ToolItem(this.toolBar, SWT.PUSH);
		this.bPDF.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/acrobat.gif")));
		this.bPDF.setToolTipText("Conversione in PDF");

		this.bXLS = new ToolItem(this.toolBar, SWT.PUSH);
		this.bXLS.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/excel.gif")));
		this.bXLS.setToolTipText("Conversione in formato Excel");

		this.bDOC = new ToolItem(this.toolBar, SWT.PUSH);
		this.bDOC.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/word.gif")));
		this.bDOC.setToolTipText("Conversione in formato Word");

		this.bTif = new ToolItem(this.toolBar, SWT.PUSH);
		this.bTif.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/tiff.gif")));
		this.bTif.setToolTipText("Conversione in formato Tiff");

		this.bProp = new ToolItem(this.toolBar, SWT.PUSH);
		this.bProp.setImage(new Image(father.getDisplay(), this
				.getImagePath("toolbarbuttongraphics/general/PageSetup24.gif")));
		this.bProp.setToolTipText("Proprietà della stampa");

		// CHECK style keeps a toggled state. Every reload passes getSelection() as the flag that
		// decides whether log prints are listed.
		this.bShowLog = new ToolItem(this.toolBar, SWT.CHECK);
		this.bShowLog.setImage(new Image(father.getDisplay(), this
				.getImagePath("images/log.png")));
		this.bShowLog.setToolTipText("Motra stampe di log");

		//
		// Menu utenti
		//
		this.menuUtenti = new Menu(father.getShell(), SWT.POP_UP);
		MenuItem mnuItem = new MenuItem(menuUtenti, SWT.PUSH);
		mnuItem.setText("*CURRENT");
		mnuItem.addSelectionListener(this.popupHandler);

		// ridimensiona la toolbar
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		this.toolBar.setLayoutData(gridData);
	}

	/**
	 * Fills the given menu bar. All entries share one ActionMenuHandler, which passes the chosen
	 * item to ActionHandler.run, so each entry behaves like its toolbar button.
	 */
	private void loadMenu(Menu menu) {
		ActionMenuHandler actionMenuHandler = new ActionMenuHandler(this);
		//
		// Menu Creation
		//
		if (!called) {
			this.file1 = new MenuItem(menu, SWT.CASCADE);
			this.file1.setText("File");
			filemenu1 = new Menu(menu.getShell(), SWT.DROP_DOWN);
			file1.setMenu(filemenu1);

			this.actionItem0 = new MenuItem(filemenu1, SWT.PUSH);
			this.actionItem0.setText("&Proprieta'\tAlt+F1");
			// The accelerator also fires the item's selection listener, so Alt+F1 goes through the
			// same dispatch as a click.
			this.actionItem0.setAccelerator(SWT.ALT | SWT.F1);
			this.actionItem0.addSelectionListener(actionMenuHandler);
			this.actionItem15 = new MenuItem(filemenu1, SWT.PUSH);
			this.actionItem15.setText("&Esci\tALT+F4");
			this.actionItem15.setAccelerator(SWT.ALT | SWT.F4);
			this.actionItem15.addSelectionListener(actionMenuHandler);
		}

		this.file2 = new MenuItem(menu, SWT.CASCADE);
		this.file2.setText("Anteprima");
		filemenu2 = new Menu(menu.getShell(), SWT.DROP_DOWN);
		file2.setMenu(filemenu2);

		this.actionItem1 = new MenuItem(filemenu2, SWT.PUSH);
		this.actionItem1.setText("&Anteprima PDF\tAlt+p");
		this.actionItem1.setAccelerator(SWT.ALT | 'p');
		this.actionItem1.addSelectionListener(actionMenuHandler);
		this.actionItem2 = new MenuItem(filemenu2, SWT.PUSH);
		this.actionItem2.setText("&Anteprima Excel\tAlt+e");
		this.actionItem2.setAccelerator(SWT.ALT | 'e');
		this.actionItem2.addSelectionListener(actionMenuHandler);

		this.actionItem3 = new MenuItem(filemenu2, SWT.PUSH);
		this.actionItem3.setText("&Anteprima Word\tAlt+w");
		this.actionItem3.setAccelerator(SWT.ALT | 'w');
		this.actionItem3.addSelectionListener(actionMenuHandler);

		this.actionItem4 = new MenuItem(filemenu2, SWT.PUSH);
		this.actionItem4.setText("&Anteprima Tif\tAlt+t");
		this.actionItem4.setAccelerator(SWT.ALT | 't');
		this.actionItem4.addSelectionListener(actionMenuHandler);

		this.file3 = new MenuItem(menu, SWT.CASCADE);
		this.file3.setText("Conversione");
		filemenu3 = new Menu(menu.getShell(), SWT.DROP_DOWN);
		file3.setMenu(filemenu3);
		this.actionItem10 = new MenuItem(filemenu3, SWT.PUSH);
		this.actionItem10.setText("&Conversione in PDF\tCtrl+p");
		this.actionItem10.setAccelerator(SWT.CTRL | 'p');
		this.actionItem10.addSelectionListener(actionMenuHandler);
		this.actionItem11 = new MenuItem(filemenu3, SWT.PUSH);
		this.actionItem11.setText("&Conversione in formato Excel\tCtrl+e");
		this.actionItem11.setAccelerator(SWT.CTRL | 'e');
		this.actionItem11.addSelectionListener(actionMenuHandler);

		this.actionItem12 = new MenuItem(filemenu3, SWT.PUSH);
		this.actionItem12.setText("&Conversione in formato Word\tCtrl+w");
		this.actionItem12.setAccelerator(SWT.CTRL | 'w');
		this.actionItem12.addSelectionListener(actionMenuHandler);

		this.actionItem13 = new MenuItem(filemenu3, SWT.PUSH);
		this.actionItem13.setText("&Conversione in formato Tif\tCtrl+t");
		this.actionItem13.setAccelerator(SWT.CTRL | 't');
		this.actionItem13.addSelectionListener(actionMenuHandler);

		this.file4 = new MenuItem(menu, SWT.CASCADE);
		this.file4.setText("Modifica");
		filemenu4 = new Menu(menu.getShell(), SWT.DROP_DOWN);
		file4.setMenu(filemenu4);

		this.actionItem5 = new MenuItem(filemenu4, SWT.PUSH);
		this.actionItem5.setText("&Elimina\tCanc");
		this.actionItem5.setAccelerator(SWT.DEL);
		this.actionItem5.addSelectionListener(actionMenuHandler);
		this.actionItem8 = new MenuItem(filemenu4, SWT.PUSH);
		this.actionItem8.setText("&Aggiorna\tF5");
		this.actionItem8.setAccelerator(SWT.F5);
		this.actionItem8.addSelectionListener(actionMenuHandler);
		this.actionItem6 = new MenuItem(filemenu4, SWT.PUSH);
		this.actionItem6.setText("&Congela/Rilascia\tCtrl+h");
		this.actionItem6.setAccelerator(SWT.CTRL | 'h');
		this.actionItem6.addSelectionListener(actionMenuHandler);
		this.actionItem7 = new MenuItem(filemenu4, SWT.PUSH);
		this.actionItem7.setText("&Cambia coda di stampa\tCtrl+q");
		this.actionItem7.setAccelerator(SWT.CTRL | 'q');
		this.actionItem7.addSelectionListener(actionMenuHandler);
		this.actionItem9 = new MenuItem(filemenu4, SWT.PUSH);
		this.actionItem9.setText("&Rispondi Al messaggio\tCtrl+m");
		this.actionItem9.setAccelerator(SWT.CTRL | 'm');
		this.actionItem9.addSelectionListener(actionMenuHandler);
		this.actionItem14 = new MenuItem(filemenu4, SWT.PUSH);
		this.actionItem14.setText("&Proprieta' della stampa\tAlt+r");
		this.actionItem14.setAccelerator(SWT.ALT | 'r');
		this.actionItem14.addSelectionListener(actionMenuHandler);

		this.file5 = new MenuItem(menu, SWT.CASCADE);
		this.file5.setText("Ordina");
		filemenu5 = new Menu(menu.getShell(), SWT.DROP_DOWN);
		file5.setMenu(filemenu5);
		// Sorting maps an item's position in filemenu5 to PrintSortOrder.values(). actionItem16 is
		// position 0, so it selects the first constant, and actionItem26 is position 10, so it
		// selects the eleventh. Reordering these items, or the enum constants, changes which sort
		// each one runs.
		this.actionItem16 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem16.setText("&Printer file\tCtrl+1");
		this.actionItem16.setAccelerator(SWT.CTRL | '1');
		this.actionItem16.addSelectionListener(actionMenuHandler);
		this.actionItem17 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem17.setText("&Lavoro\tCtrl+2");
		this.actionItem17.setAccelerator(SWT.CTRL | '2');
		this.actionItem17.addSelectionListener(actionMenuHandler);
		this.actionItem18 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem18.setText("&Nr.Lavoro\tCtrl+3");
		this.actionItem18.setAccelerator(SWT.CTRL | '3');
		this.actionItem18.addSelectionListener(actionMenuHandler);
		this.actionItem19 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem19.setText("&Utente\tCtrl+4");
		this.actionItem19.setAccelerator(SWT.CTRL | '4');
		this.actionItem19.addSelectionListener(actionMenuHandler);
		this.actionItem20 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem20.setText("&Data Creaz.\tCtrl+5");
		this.actionItem20.setAccelerator(SWT.CTRL | '5');
		this.actionItem20.addSelectionListener(actionMenuHandler);
		this.actionItem21 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem21.setText("&Cong\tCtrl+6");
		this.actionItem21.setAccelerator(SWT.CTRL | '6');
		this.actionItem21.addSelectionListener(actionMenuHandler);

		this.actionItem22 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem22.setText("&Coda\tCtrl+7");
		this.actionItem22.setAccelerator(SWT.CTRL | '7');
		this.actionItem22.addSelectionListener(actionMenuHandler);

		this.actionItem23 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem23.setText("&Nr.Stampa\tCtrl+8");
		this.actionItem23.setAccelerator(SWT.CTRL | '8');
		this.actionItem23.addSelectionListener(actionMenuHandler);

		this.actionItem24 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem24.setText("&Dati Utente\tCtrl+9");
		this.actionItem24.setAccelerator(SWT.CTRL | '9');
		this.actionItem24.addSelectionListener(actionMenuHandler);

		this.actionItem25 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem25.setText("&Nr Pagina\tCtrl+Alt+1");
		this.actionItem25.setAccelerator(SWT.CTRL | SWT.ALT | '1');
		this.actionItem25.addSelectionListener(actionMenuHandler);

		this.actionItem26 = new MenuItem(filemenu5, SWT.PUSH);
		this.actionItem26.setText("&Messaggio\tCtrl+alt+2");
		this.actionItem26.setAccelerator(SWT.CTRL | SWT.ALT | '2');
		this.actionItem26.addSelectionListener(actionMenuHandler);

		this.file6 = new MenuItem(menu, SWT.CASCADE);
		this.file6.setText("?");
		filemenu6 = new Menu(menu.getShell(), SWT.DROP_DOWN);
		file6.setMenu(filemenu6);
		this.actionItem27 = new MenuItem(filemenu6, SWT.PUSH);
		this.actionItem27.setText("&Licenza");
		this.actionItem27.addSelectionListener(actionMenuHandler);

	}

	/**
	 * One ActionHandler serves every button and decides the action by comparing the event widget,
	 * so adding a button also needs a matching branch in ActionHandler.run.
	 */
	private void loadEvents() { // Handler utilizzato per le toolbar
		ActionHandler actionHandler = new ActionHandler(this);
		ComboHandler comboHandler = new ComboHandler(this);

		// On a DROP_DOWN item, SWT sends Selection both for the arrow and for the button body, and
		// ComboHandler shows the profile menu in both cases.
		this.cbUtenti.addListener(SWT.Selection, comboHandler); // seleziona
		// l'utente

		if (!called) {
			this.bPref.addListener(SWT.Selection, actionHandler);
		}
		this.bShow.addListener(SWT.Selection, actionHandler);
		this.bXLSant.addListener(SWT.Selection, actionHandler);
		this.bDOCant.addListener(SWT.Selection, actionHandler);
		this.bTifant.addListener(SWT.Selection, actionHandler);
		this.bDel.addListener(SWT.Selection, actionHandler);
		this.bHold.addListener(SWT.Selection, actionHandler);
		this.bQueue.addListener(SWT.Selection, actionHandler);
		this.bReload.addListener(SWT.Selection, actionHandler);
		this.bReply.addListener(SWT.Selection, actionHandler);
		this.bProp.addListener(SWT.Selection, actionHandler);

		this.bPDF.addListener(SWT.Selection, actionHandler);
		this.bXLS.addListener(SWT.Selection, actionHandler);
		this.bDOC.addListener(SWT.Selection, actionHandler);
		this.bTif.addListener(SWT.Selection, actionHandler);

		// Toggling the log button goes through the same branch as Aggiorna and reloads the list
		// with the new flag.
		this.bShowLog.addListener(SWT.Selection, actionHandler);
	}

	/**
	 * Adds one row per spool entry, skipping entries that sm.isLog reports when showLog is false.
	 * Example with four manager rows where row 1 is a log: the table gets three items holding data
	 * 0, 2 and 3, with colours white, odd, white.
	 */
	private void loadTable(boolean showLog) {
		// The table is created on first use, so its columns come from sm after spools have been
		// loaded.
		if (this.table1 == null) {
			this.createTable();
		}
		int v = 0;
		for (int i = 0; i < sm.getRowCount(); i++) {
			if (!showLog) {
				if (sm.isLog(i)) {
					continue;
				}
			}
			TableItem item = new TableItem(this.table1, SWT.NONE);
			// The stored index is the only link from a table item back to its SpoolManager row.
			// getSelection reads it, because table positions and manager rows differ once logs are
			// hidden.
			item.setData(i); // setta il puntatore alla riga dell'oggetto
			// SpoolManager
			if (v++ % 2 == 0) {
				item.setBackground(colorPari);
				item.setForeground(foregroundColor);
			} else {
				item.setBackground(colorDispari);
				item.setForeground(foregroundColor);
			}
			String[] trans = new String[sm.getColumnCount()];
			for (int j = 0; j < sm.getColumnCount(); j++) {
				try {
					// A null cell throws on toString and is caught, so it is shown as an empty
					// string.
					trans[j] = sm.getValueAt(i, j).toString();
				} catch (Exception e) {
					trans[j] = "";
				}
			}
			item.setText(trans);
		}
	}

	/**
	 * Creates a multi-select, scrollable table with one column per SpoolManager column. Clicking a
	 * header sorts by that column's position.
	 */
	private void createTable() {
		int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI
				| SWT.HIDE_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
		table1 = new Table(father, style);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		table1.setLayoutData(gridData);

		this.table1.setLinesVisible(true);
		this.table1.setHeaderVisible(true);

		for (int i = 0; i < sm.getColumnCount(); i++) {
			TableColumn column = new TableColumn(table1, SWT.NONE);
			// Columns 10, 4 and 5 get widths 175, 125 and 40; all other columns get 75.
			if (i == 10) {
				column.setWidth(175);
			} else if (i == 4) {
				column.setWidth(125);
			} else if (i == 5) {
				column.setWidth(40);
			} else {
				column.setWidth(75);
			}
			column.setText(sm.getColumnName(i));
			// The handler uses the column's index in the table, so the column order must follow
			// the order of PrintSortOrder constants.
			ActionSortHandler actionSortHandler = new ActionSortHandler(this);
			column.addSelectionListener(actionSortHandler);
		}

	}

	/**
	 * Opens the properties dialog (loadProperty(true)) and copies the new values into the fields.
	 * Unlike loadProperty, any failure here is fatal and ends the process, so callers can count on
	 * the values being set if it returns.
	 */
	private void propertyChanger() {
		try {
			this.bPDF.setEnabled(true);
			this.propMgr.loadProperty(true);
			this.asProp = propMgr.getSysname();
			this.userProp = propMgr.getUser();
			this.pwdProp = propMgr.getPassword();
			this.securedProp = propMgr.isSecured();
		} catch (Exception e) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			mb.setMessage("Errore in fase di gestione proprietà! Impossibile continuare");
			mb.open();
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Finalizza la classe distruggendo la connessione verso il sistema AS.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			if (this.as400 != null) {
				this.as400.disconnectAllServices();
			}
		} catch (Exception e) {

		}
		if (!called) {
			if (this.shell != null && !this.shell.isDisposed()) {
				this.shell.dispose();
			}
		}
		super.finalize();
	}

	/**
	 * Ricarica la stampa del utente attualmente settato
	 * 
	 * @param showLog boolean true se si vogliono visualizzare anche le stampe di 
	 * log.
	 */
	private void reloadPrint(boolean showLog) {
		// Picks the user, loads that user's spools, and refills the table. Any error resets the
		// cursor and is shown in a message box.
		try {
			String utente = this.cbUtenti.getToolTipText();
			// "*CURRENT" means the profile from the properties; any other tooltip text is a name
			// chosen in the profile menu.
			if (utente.equals("*CURRENT")) {
				sm.setUser(this.userProp);
			} else {
				sm.setUser(utente);
			}
			this.father.getShell().setCursor(this.cWait);
			try {
				// A stale connection is retried once: setting as400 to null makes getAS400 build a
				// new one. A second failure, or any other exception, goes to the outer catch.
				sm.loadSpools(getAS400());
			} catch (SpoolException | SocketTimeoutException | SocketException timeout) {
				this.as400 = null;
				sm.loadSpools(getAS400());
			}
			if (table1 != null) {
				// Old rows are removed only after the load succeeded, so a failed reload leaves
				// the previous list visible.
				table1.removeAll();
			}
			this.loadTable(showLog);
			this.father.getShell().setCursor(this.cNormal);
		} catch (Exception e) {
			this.father.getShell().setCursor(this.cNormal);
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			if (e.getMessage() != null) {
				mb.setMessage(e.getMessage());
			} else {
				mb.setMessage(e.toString());
			}
			mb.open();
			e.printStackTrace();

		}

	}

	/**
	 * Visualizza in formato PDF la stampa selezionata dall'apposito viewer
	 * settato nel PC
	 * 
	 */
	private void showPrint() {
		// Each selected print is written to a temporary PDF and opened with the program the
		// operating system links to that file type.
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_WARNING
					| SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		File fileTemp = null;
		try {
			String tempDir = System.getProperty("java.io.tmpdir");
			if (!tempDir.endsWith(File.separator)) {
				tempDir += File.separator;
			}
			for (int row : rowc) {
				// The name is the current time in milliseconds followed by "velaPDF.pdf" in the
				// system temp directory, for example 1700000000000velaPDF.pdf. An existing file
				// with that name is deleted first.
				fileTemp = new File(tempDir + new Date().getTime()
						+ "velaPDF.pdf");
				if (fileTemp.exists()) {
					fileTemp.delete();
				}
				sm
						.getPcSpoolFile(row, this.getAS400(), fileTemp,
								PrintDocType.PDF, null, null, this.propMgr,
								this.father.getShell(), false, null, false);
				// Program.launch returns without waiting for the viewer, so the file cannot be
				// deleted now; deleteOnExit removes it when the JVM ends.
				Program.launch(fileTemp.getCanonicalPath());
				if (fileTemp != null && fileTemp.exists()) {
					fileTemp.deleteOnExit();
				}
			}
		} catch (Exception ex) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			if (ex.getMessage() != null) {
				mb.setMessage(ex.getMessage());
			} else {
				mb.setMessage(ex.toString());
			}
			mb.open();
			ex.printStackTrace();
		}
		// Runs on both success and failure, so the selection is always cleared after a preview
		// attempt.
		table1.deselectAll();
	}

	/**
	 * Restituisce l'array degli elementi identificati sulla tabella
	 * @return Array di interi con valore positivo (numero di riga)
	 */
	private int[] getSelection() {
		// Turns table positions into SpoolManager row indexes through each item's data. An empty
		// selection gives an empty array, which every caller checks.
		int[] indices = this.table1.getSelectionIndices();
		int[] rows = new int[indices.length];
		for (int i = 0; i < indices.length; i++) {
			rows[i] = (Integer) table1.getItem(indices[i]).getData();
		}
		return rows;
	}

	/**
	 * Elimina la stampa dallo spool
	 * 
	 */
	private void delPrint() {
		// Asks for confirmation once for the whole selection, then deletes row by row. A failing
		// row is reported and the loop goes on with the next one.
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_WARNING
					| SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_QUESTION
				| SWT.CANCEL | SWT.OK);
		mb.setText("Conferma rimozione stampe");
		mb.setMessage("Si è sicuri di voler rimuovere\nle stampe selezionate?");
		int ans = mb.open();
		// Any answer other than OK, including closing the dialog, leaves the spool untouched.
		if (ans != SWT.OK) {
			return;
		}
		for (int row : rowc) {
			try {
				sm.delSpoolFile(row);
			} catch (Exception e) {
				mb = new MessageBox(father.getShell(), SWT.ICON_ERROR | SWT.OK);
				if (e.getMessage() != null) {
					mb.setMessage(e.getMessage());
				} else {
					mb.setMessage(e.toString());
				}
				mb.open();
				e.printStackTrace();
			}
		}
		// Reloading also refreshes the row indexes stored in the items, which may no longer match
		// after deletions.
		this.reloadPrint(this.bShowLog.getSelection());
	}

	/**
	 * Congela o rilascia le stampe
	 */
	private void hldPrint() {
		// Calls hldSpoolFile for each selected row with no confirmation, reports each failure on
		// its own, and reloads so the table shows the new status.
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_WARNING
					| SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		for (int row : rowc) {
			try {
				sm.hldSpoolFile(row);
			} catch (Exception e) {
				MessageBox mb = new MessageBox(father.getShell(),
						SWT.ICON_ERROR | SWT.OK);
				if (e.getMessage() != null) {
					mb.setMessage(e.getMessage());
				} else {
					mb.setMessage(e.toString());
				}
				mb.open();
				e.printStackTrace();
			}
		}
		this.reloadPrint(this.bShowLog.getSelection());
	}

	/**
	 * Returns the cached connection and rebuilds it when needed. getVersion serves as a probe: if
	 * it throws, the cache is discarded. A missing or disconnected connection is then created and
	 * authenticated with the stored settings.
	 */
	private AS400 getAS400() throws IOException, AS400SecurityException,
			PropertyVetoException {
		try {

			if (this.as400 != null) {
				this.as400.getVersion();
			}
		} catch (Exception e) {
			this.as400 = null;
		}
		if (this.as400 == null || !this.as400.isConnected()) {
			// The secure flag from the properties chooses a SecureAS400 over a plain AS400 for the
			// same system name.
			if (this.securedProp) {
				this.as400 = new SecureAS400(this.asProp);
			} else {
				this.as400 = new AS400(this.asProp);
			}
			try {
				this.as400.authenticate(this.userProp, this.pwdProp);
			} catch (AS400SecurityException se) {
				MessageBox mb = new MessageBox(this.father.getShell(),
						SWT.ICON_WARNING | SWT.OK);
				mb
						.setMessage("L'utente o la password non sono corretti!\n cliccare su Ok per reimpostarli");
				mb.open();
				this.propertyChanger();
				this.as400.authenticate(this.userProp, this.pwdProp);
			}

			// User and password are also stored on the object, so it can reconnect its services
			// later with the same credentials.
			this.as400.setUserId(this.userProp);
			this.as400.setPassword(this.pwdProp);
		}
		return this.as400;

	}

	/**
	 * Moves every selected print to an output queue picked in QueueManagerUI. The QueueManager is
	 * created once, with the connection current at that time, and then reused.
	 */
	private void chgQueue() {
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_WARNING
					| SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		try {
			if (qmgr == null) {
				qmgr = new QueueManager(this.getAS400());
			}
			QueueManagerUI qmgui = new QueueManagerUI(qmgr, father.getShell());
			OutputQueue outq = qmgui.open();
			// A null queue means the dialog was cancelled: the method returns at once, without
			// reloading.
			if (outq == null) {
				return;
			}
			for (int row : rowc) {
				// One failed move jumps to the catch, so the rows after it are not moved; the
				// reload below still runs.
				sm.getSpoolFile(row).move(outq);
			}
		} catch (Exception e) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			if (e.getMessage() != null) {
				mb.setMessage(e.getMessage());
			} else {
				mb.setMessage(e.toString());
			}
			mb.open();
			e.printStackTrace();
		}
		this.reloadPrint(this.bShowLog.getSelection());
	}

	/**
	 * Like showPrint, but for Excel, Word or TIFF output. The temp name takes the matching
	 * extension: .xlsx, .docx or .tif.
	 */
	private void showMicrosoft(PrintDocType tipo) {
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_WARNING
					| SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		File fileTemp = null;
		try {
			String tempDir = System.getProperty("java.io.tmpdir");
			if (!tempDir.endsWith(File.separator)) {
				tempDir += File.separator;
			}
			for (int row : rowc) {
				String curtime = String.valueOf(new Date().getTime());
				if (tipo == PrintDocType.XLS) {
					fileTemp = new File(tempDir + curtime + "velaPDF.xlsx");
				} else if (tipo == PrintDocType.DOC) {
					fileTemp = new File(tempDir + curtime + "velaPDF.docx");
				} else if (tipo == PrintDocType.TIF) {
					fileTemp = new File(tempDir + curtime + "velaPDF.tif");
				}
				if (fileTemp.exists()) {
					fileTemp.delete();
				}
				// getPcSpoolFile returns an array of files. Only the first one is opened, but
				// every existing file in it is marked for deletion when the JVM exits.
				File[] outputs = sm
						.getPcSpoolFile(row, this.getAS400(), fileTemp,
								tipo, null, null, this.propMgr,
								this.father.getShell(), false, null, false);
				Program.launch(outputs[0].getCanonicalPath());

				for (File output : outputs) {
					if (output != null && output.exists()) {
						output.deleteOnExit();
					}
				}
			}
		} catch (Exception ex) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_ERROR
					| SWT.OK);
			if (ex.getMessage() != null) {
				mb.setMessage(ex.getMessage());
			} else {
				mb.setMessage(ex.toString());
			}
			mb.open();
			ex.printStackTrace();
		}
		table1.deselectAll();
	}

	/**
	 * For each selected print, shows the text of its waiting message and sends the user's answer.
	 * A null answer skips that row, and each row's errors are reported separately.
	 */
	private void replyMsg() {
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_WARNING
					| SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		for (int row : rowc) {
			try {
				AS400Message msg = sm.getSpoolFile(row).getMessage();

				PrintMessaggeUI pmui = new PrintMessaggeUI(father.getShell());
				String ans = pmui.open(msg.getText());
				if (ans != null) {
					sm.rplySpoolFileMsg(row, ans);
				}

			} catch (Exception e) {
				MessageBox mb = new MessageBox(father.getShell(),
						SWT.ICON_ERROR | SWT.OK);
				if (e.getMessage() != null) {
					mb.setMessage(e.getMessage());
				} else {
					mb.setMessage(e.toString());
				}
				mb.open();
				e.printStackTrace();
			}
		}
		this.reloadPrint(this.bShowLog.getSelection());
	}

	/**
	 * Opens the properties dialog for each selected print and writes ppr back through
	 * setPrintProperties when it is not null. The table is only deselected, not reloaded.
	 */
	private void chgProp() {
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(this.father.getShell(),
					SWT.ICON_WARNING | SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		for (int row : rowc) {
			try {
				PrintProperties ppr = sm.getPrintProperties(row);
				PrintPropertiesUI ppUI = new PrintPropertiesUI(ppr, this.father
						.getShell());
				ppUI.open();
				if (ppr != null) {
					sm.setPrintProperties(row, ppr);
				}
			} catch (Exception e) {
				MessageBox mb = new MessageBox(this.father.getShell(),
						SWT.ICON_ERROR | SWT.OK);
				if (e.getMessage() != null) {
					mb.setMessage(e.getMessage());
				} else {
					mb.setMessage(e.toString());
				}
				mb.open();
				e.printStackTrace();
			}
		}
		table1.deselectAll();
	}

	/**
	 * Asks for a target file per selected print and converts into it.
	 */
	private void cvtFile(PrintDocType type) {
		int[] rowc = getSelection();
		if (rowc.length == 0) {
			MessageBox mb = new MessageBox(father.getShell(), SWT.ICON_WARNING
					| SWT.OK);
			mb.setMessage("Selezionare almeno una stampa");
			mb.open();
			return;
		}
		for (int row : rowc) {
			try {
				FileDialog fd = new FileDialog(father.getShell(), SWT.SAVE);
				fd.setText("File da generare");
				String[] extension = null;
				// The dialog filter follows the format; Excel offers both *.xlsx and *.xls.
				switch (type) {
				case PDF:
					extension = new String[] { "*.pdf" };
					break;
				case TIF:
					extension = new String[] { "*.tif" };
					break;
				case XLS:
					extension = new String[] { "*.xlsx", "*.xls" };
					break;
				case DOC:
					extension = new String[] { "*.docx" };
					break;
				default:
					break;
				}
				fd.setFilterExtensions(extension);
				String fileSelect = fd.open();
				// Cancelling the dialog stops the whole loop, so the remaining prints are not
				// converted. Declining to overwrite, below, skips only the current print.
				if (fileSelect == null) {
					break;
				}
				File file = new File(fileSelect);
				if (file.exists()) {
					MessageBox mb = new MessageBox(father.getShell(),
							SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setMessage("Il file esiste già, sovrascriverlo?");
					if (mb.open() != SWT.YES) {
						continue;
					}
				}
				// The wait cursor is reset in both the success path and the catch, so a failed
				// conversion does not leave it showing.
				this.father.getShell().setCursor(this.cWait);
				sm.getPcSpoolFile(row, this.getAS400(), file, type, null,
						null, this.propMgr, this.father.getShell(), false,
						null, false);
				this.father.getShell().setCursor(this.cNormal);
			} catch (Exception e) {
				this.father.getShell().setCursor(this.cNormal);
				MessageBox mb = new MessageBox(father.getShell(),
						SWT.ICON_ERROR | SWT.OK);
				if (e.getMessage() != null) {
					mb.setMessage(e.getMessage());
				} else {
					mb.setMessage(e.toString());
				}
				mb.open();
				e.printStackTrace();
			}
		}
		this.table1.deselectAll();
	}

	/**
	 * Reads an image from the classpath. A missing resource gives a null URL; the resulting
	 * exception is caught, printed, and null is returned. The stream is closed by
	 * try-with-resources.
	 */
	private ImageData getImagePath(String filename) {
		try {
			URL pathShell = SpoolUI.class.getClassLoader().getResource(filename);
			try (InputStream in = pathShell.openStream()) {
				return new ImageData(in);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	/**
	 * The SpoolManager is sorted and the table rebuilt, so the row indexes stored in the items are
	 * written again and match the new order.
	 */
	private void sortTable(PrintSortOrder pos) {
		sm.sort(pos);
		this.table1.removeAll();
		this.loadTable(this.bShowLog.getSelection());
	}

	/**
	 * Chiamato dal contenitore alla chiusura: chiude la connessione al sistema e libera colori e
	 * cursori.
	 */
	public boolean appClose() {
		if (this.as400 != null) {
			this.as400.disconnectAllServices();
			this.as400 = null;
		}
		for (Resource r : new Resource[] { this.colorPari, this.colorDispari, this.cNormal, this.cWait }) {
			if (r != null) {
				r.dispose();
			}
		}
		this.cNormal = null;
		this.cWait = null;
		return true;
	}

	/**
	 * Entry point for a host container. The canvas is placed in the given composite, the supplied
	 * properties are used, and called is set before init so the standalone-only menu, button and
	 * property load are skipped.
	 */
	public Composite appLoad(Composite composite, PropertyManager props) {
		this.father = new Canvas(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		this.father.setLayoutData(gd);
		GridLayout layout = new GridLayout(1, false);
		father.setLayout(layout);
		this.propMgr = props;
		this.called = true;
		this.init();
		return this.father;
	}

	/**
	 * Reads the new properties, opens a new connection, re-checks the key and reloads the list on
	 * the widgets already built; it needs appLoad to have run first.
	 */
	public boolean appRestart(PropertyManager props) {
		this.propMgr = props;
		this.loadProperty();
		this.loadAS();
		this.reloadPrint(this.bShowLog.getSelection());
		return true;
	}

	public String getAppName() {
		return "V.P.M. " + VERSION;
	}

	/**
	 * Adds the non-File menus to the host's menu bar. ActionMenuHandler compares against the
	 * fields set here, so they refer to the items created in the latest call.
	 */
	public boolean setMenu(Menu menu) {
		this.loadMenu(menu);
		return true;
	}

	/**
	 * Esegue l'azione del pulsante della barra degli strumenti o della voce di menu premuta.
	 */
	static class ActionHandler implements Listener {

		private final SpoolUI ui;

		ActionHandler(SpoolUI ui) {
			this.ui = ui;
		}

		/**
		 * The widget that fired the event picks the action in run.
		 */
		public void handleEvent(Event event) {
			this.run(event.widget);
		}

		/**
		 * Esegue l'azione legata al pulsante o alla voce di menu.
		 * 
		 * @param w - Widget pulsante o voce di menu premuta
		 */
		void run(Widget w) {
			// Each branch compares the widget against a toolbar button and its menu item, so both
			// share one action. The first matching branch wins.
			if (w == this.ui.bPref || w == this.ui.actionItem0) {
				this.ui.propertyChanger();
				this.ui.loadAS();
				this.ui.reloadPrint(this.ui.bShowLog.getSelection());
			} else if (w == this.ui.bShow || w == this.ui.actionItem1) {
				this.ui.showPrint();
			} else if (w == this.ui.bXLSant || w == this.ui.actionItem2) {
				this.ui.showMicrosoft(PrintDocType.XLS);
			} else if (w == this.ui.bDOCant || w == this.ui.actionItem3) {
				this.ui.showMicrosoft(PrintDocType.DOC);
			} else if (w == this.ui.bTifant || w == this.ui.actionItem4) {
				this.ui.showMicrosoft(PrintDocType.TIF);
			} else if (w == this.ui.bDel || w == this.ui.actionItem5) {
				this.ui.delPrint();
			} else if (w == this.ui.bHold || w == this.ui.actionItem6) {
				this.ui.hldPrint();
			} else if (w == this.ui.bQueue || w == this.ui.actionItem7) {
				this.ui.chgQueue();
			} else if (w == this.ui.bReload || w == this.ui.actionItem8 || w == this.ui.bShowLog) {
				this.ui.reloadPrint(this.ui.bShowLog.getSelection());
			} else if (w == this.ui.bReply || w == this.ui.actionItem9) {
				this.ui.replyMsg();
			} else if (w == this.ui.bPDF || w == this.ui.actionItem10) {
				this.ui.cvtFile(PrintDocType.PDF);
			} else if (w == this.ui.bXLS || w == this.ui.actionItem11) {
				this.ui.cvtFile(PrintDocType.XLS);
			} else if (w == this.ui.bDOC || w == this.ui.actionItem12) {
				this.ui.cvtFile(PrintDocType.DOC);
			} else if (w == this.ui.bTif || w == this.ui.actionItem13) {
				this.ui.cvtFile(PrintDocType.TIF);
			} else if (w == this.ui.bProp || w == this.ui.actionItem14) {
				this.ui.chgProp();
			} else if (w == this.ui.actionItem15) {
				// Closing the shell goes through ShellHandler, which drops the connection; in
				// standalone mode the event loop then ends the process.
				this.ui.father.getShell().close();
			} else if (w == this.ui.actionItem27) {
				MessageBox mb = new MessageBox(this.ui.father.getShell(), SWT.ICON_INFORMATION | SWT.OK);
				mb.setText("Licenza");
				mb.setMessage(this.ui.getAppName() + "\nChiave di licenza: " + this.ui.propMgr.getKeyPrint());
				mb.open();
			} else if (w instanceof MenuItem item && item.getParent() == this.ui.filemenu5) {
				this.ui.sortTable(PrintSortOrder.values()[this.ui.filemenu5.indexOf(item)]);
			}
		}
	}

	/**
	 * Esegue l'azione della voce di menu scelta, come il pulsante corrispondente.
	 */
	static class ActionMenuHandler extends SelectionAdapter {

		/**
		 * A private ActionHandler bound to the same SpoolUI, so menu clicks reach the same run
		 * method as toolbar buttons.
		 */
		private final ActionHandler actions;

		ActionMenuHandler(SpoolUI ui) {
			this.actions = new ActionHandler(ui);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			this.actions.run(e.widget);
		}
	}

	/**
	 * Ordina le stampe per la colonna della cui intestazione si è fatto clic.
	 */
	static class ActionSortHandler extends SelectionAdapter {

		private final SpoolUI ui;

		ActionSortHandler(SpoolUI ui) {
			this.ui = ui;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only table headers are registered with this handler, so the widget is always a
			// TableColumn.
			TableColumn column = (TableColumn) e.widget;
			// The column's position in the table is used as the PrintSortOrder ordinal: the third
			// header sorts by values()[2].
			this.ui.sortTable(PrintSortOrder.values()[column.getParent().indexOf(column)]);
		}
	}

	/**
	 * Mostra il menu dei profili del sistema sotto il pulsante di selezione dell'utente,
	 * caricandoli la prima volta.
	 */
	static class ComboHandler implements Listener {

		private final SpoolUI ui;

		ComboHandler(SpoolUI ui) {
			this.ui = ui;
		}

		public void handleEvent(Event event) {
			try {
				// Users are loaded only while the menu holds its single "*CURRENT" entry, so later
				// clicks reuse the list. If the system returns no users, the count stays at one
				// and the next click tries again.
				if (this.ui.menuUtenti.getItemCount() == 1) {
					this.ui.asUsers = new UserList(this.ui.getAS400());
					Enumeration<?> users = this.ui.asUsers.getUsers();
					while (users.hasMoreElements()) {
						MenuItem item = new MenuItem(this.ui.menuUtenti, SWT.PUSH);
						item.setText(((User) users.nextElement()).getName());
						item.addSelectionListener(this.ui.popupHandler);
					}
				}
				Rectangle bounds = this.ui.cbUtenti.getBounds();
				// Bounds are relative to the toolbar, so they are converted to display coordinates
				// to open the menu just under the button.
				this.ui.menuUtenti.setLocation(this.ui.toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
				this.ui.menuUtenti.setVisible(true);
			} catch (Exception e) {
				MessageBox mb = new MessageBox(this.ui.father.getShell(), SWT.ICON_ERROR | SWT.OK);
				mb.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
				mb.open();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Elenca le stampe del profilo scelto nel menu degli utenti.
	 */
	static class PopupHandler extends SelectionAdapter {

		private final SpoolUI ui;

		PopupHandler(SpoolUI ui) {
			this.ui = ui;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The chosen name, including "*CURRENT", becomes the tooltip, which reloadPrint then
			// reads as the user to list.
			this.ui.cbUtenti.setToolTipText(((MenuItem) e.widget).getText());
			this.ui.reloadPrint(this.ui.bShowLog.getSelection());
		}
	}

	/**
	 * Chiude la connessione al sistema quando si chiude la finestra.
	 */
	static class ShellHandler extends ShellAdapter {

		private final SpoolUI ui;

		ShellHandler(SpoolUI ui) {
			this.ui = ui;
		}

		@Override
		public void shellClosed(ShellEvent e) {
			// The as400 field is not cleared here. A later getAS400 call finds the connection
			// disconnected and builds a new one.
			if (this.ui.as400 != null) {
				this.ui.as400.disconnectAllServices();
			}
		}
	}
}
