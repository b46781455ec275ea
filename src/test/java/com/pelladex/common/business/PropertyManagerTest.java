/*
 * Points user.home at a temporary folder, so loadProperty reads a file the test wrote, or no file
 * at all, instead of the real home. Editing stays off, so no dialog opens and a null shell is
 * enough.
 */
package com.pelladex.common.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Le proprietà lette da vela.properties nella cartella dell'utente.
 */
public class PropertyManagerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Read when the test instance is created, before any test changes it, so the After method can
	 * restore it.
	 */
	private final String userHome = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", this.userHome);
	}

	@Test
	public void readsTheSettingsFile() throws Exception {
		System.setProperty("user.home", this.home.getRoot().getPath());
		// Gives every key a value; secured=true must parse to true.
		Files.writeString(new File(this.home.getRoot(), "vela.properties").toPath(),
				"sysname=SAMPLE\nuser=MROSSI\npassword=rossi2026\nsecured=true\nkeyPrint=CHIAVE\n");
		PropertyManager pm = new PropertyManager(null);
		pm.loadProperty(false);
		assertEquals("SAMPLE", pm.getSysname());
		assertEquals("MROSSI", pm.getUser());
		assertEquals("rossi2026", pm.getPassword());
		assertTrue(pm.isSecured());
		assertEquals("CHIAVE", pm.getKeyPrint());
	}

	@Test
	public void missingFileLeavesNoValues() throws Exception {
		System.setProperty("user.home", this.home.getRoot().getPath());
		// With no file present, the fields keep their initial values: null strings and false.
		PropertyManager pm = new PropertyManager(null);
		pm.loadProperty(false);
		assertNull(pm.getSysname());
		assertNull(pm.getUser());
		assertNull(pm.getPassword());
		assertFalse(pm.isSecured());
	}
}
