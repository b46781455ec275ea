/*
 * Builds the SpoolUI window without showing it and drives its event handlers against the sample
 * system. It calls the private setup methods by reflection in the order the window needs and reads
 * private widgets the same way. Each test runs with user.home pointed at a temporary folder
 * holding a vela.properties for MROSSI, and the original value is restored and the shell disposed
 * afterwards. Widgets are triggered by sending Selection events straight to them.
 */
package com.pelladex.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.as400.access.AS400;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * La finestra costruita come fa init, ma senza loadAS (il controllo della licenza), e i suoi
 * gestori di eventi sul sistema di esempio.
 */
public class SpoolUITest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Read when the test object is created, before build overrides it, so close can put back the
	 * real home.
	 */
	private final String userHome = System.getProperty("user.home");
	private SpoolUI ui;

	@Before
	public void build() throws Exception {
		// The UI reads its connection settings from vela.properties under user.home, so the file
		// is written to the temporary folder.
		System.setProperty("user.home", this.home.getRoot().getPath());
		Files.writeString(new File(this.home.getRoot(), "vela.properties").toPath(),
				"sysname=SAMPLE\nuser=MROSSI\npassword=rossi2026\nsecured=false\n");
		this.ui = new SpoolUI(false, Display.getDefault());
		// The order matters: the shell first, then the widgets placed in it, then the connection
		// properties, and only then the print list.
		this.call("initShell");
		this.call("loadUI");
		this.call("loadProperty");
		this.call("reloadPrint", false);
	}

	@After
	public void close() throws Exception {
		System.setProperty("user.home", this.userHome);
		((Shell) this.field("shell")).dispose();
	}

	/**
	 * Invokes each declared method with that name using the same arguments. A name with no such
	 * method does nothing, and an overload whose parameters do not fit the arguments makes invoke
	 * throw.
	 */
	private void call(String name, Object... args) throws Exception {
		for (Method method : SpoolUI.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(this.ui, args);
			}
		}
	}

	private Object field(String name) throws Exception {
		Field field = SpoolUI.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(this.ui);
	}

	private String[] column(int col) throws Exception {
		return Arrays.stream(((Table) this.field("table1")).getItems()).map(i -> i.getText(col))
				.toArray(String[]::new);
	}

	/**
	 * Sends a Selection event directly, with no mouse click and no change to the widget's own
	 * state.
	 */
	private static void fire(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void opensWithMenusAndTheUsersPrints() throws Exception {
		String[] menus = Arrays.stream(((Shell) this.field("shell")).getMenuBar().getItems()).map(MenuItem::getText)
				.toArray(String[]::new);
		assertArrayEquals(new String[] { "File", "Anteprima", "Conversione", "Modifica", "Ordina", "?" }, menus);
		assertEquals(11, ((Table) this.field("table1")).getColumnCount());
		assertTrue(Arrays.asList(this.column(1)).contains("FATTURE"));
		assertTrue(Arrays.stream(this.column(3)).allMatch("MROSSI"::equals));
	}

	@Test
	public void logToggleShowsTheJobLog() throws Exception {
		// The job log is not listed until the log toggle is on.
		assertFalse(Arrays.asList(this.column(0)).contains("QPJOBLOG"));
		ToolItem toggle = (ToolItem) this.field("bShowLog");
		// The fired event does not change the toggle, so its selection is set first, as a user
		// click would.
		toggle.setSelection(true);
		fire(toggle);
		assertTrue(Arrays.asList(this.column(0)).contains("QPJOBLOG"));
	}

	@Test
	public void headerClickSortsTheRows() throws Exception {
		// Selecting the header of column 1, the job name, sorts the rows, and the result must
		// equal a plain string sort of that column.
		fire(((Table) this.field("table1")).getColumn(1));
		String[] jobs = this.column(1);
		String[] sorted = jobs.clone();
		Arrays.sort(sorted);
		assertArrayEquals(sorted, jobs);
	}

	@Test
	public void choosingAUserListsThatUsersPrints() throws Exception {
		// Firing the user button fills menuUtenti with the system's user profiles. The popup is
		// then hidden and the LBIANCHI item is fired directly.
		fire((ToolItem) this.field("cbUtenti"));
		Menu users = (Menu) this.field("menuUtenti");
		users.setVisible(false);
		for (MenuItem item : users.getItems()) {
			if (item.getText().equals("LBIANCHI")) {
				fire(item);
			}
		}
		String[] owners = this.column(3);
		assertTrue(owners.length > 0);
		assertTrue(Arrays.stream(owners).allMatch("LBIANCHI"::equals));
	}

	@Test
	public void closingTheWindowEndsTheConnection() throws Exception {
		// The window's connection is live after build, and closing the shell must disconnect it.
		AS400 as400 = (AS400) this.field("as400");
		assertTrue(as400.isConnected());
		((Shell) this.field("shell")).close();
		assertFalse(as400.isConnected());
	}
}
