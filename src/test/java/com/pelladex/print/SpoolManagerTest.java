/*
 * Tests SpoolManager against the sample system MROSSI signs on to, which is reloaded before each
 * test. The tests cover listing that user's prints in an eleven-column table, sorting, and the
 * hold, delete, move, reply and attribute actions. They also cover converting one print to PDF,
 * XLSX, DOCX and TIFF. Rows are always looked up by job and printer file, never by a fixed index,
 * because reloading or sorting can change row positions.
 */
package com.pelladex.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.OutputQueue;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.pelladex.pdf.enumerations.PrintDocType;
import com.pelladex.pdf.enumerations.PrintSortOrder;
import com.pelladex.print.exceptions.SpoolException;

import java.io.File;
import java.io.FileInputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Le stampe di un utente del sistema di esempio, le azioni su di esse e le conversioni.
 */
public class SpoolManagerTest {

	/**
	 * Gives each conversion test its own empty output file, deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AS400 as400;
	private SpoolManager sm;

	/**
	 * A new connection and a new SpoolManager are built for every test, so the row order and user
	 * filter of one test do not carry into the next.
	 */
	@Before
	public void load() throws Exception {
		this.as400 = new AS400("SAMPLE");
		this.as400.authenticate("MROSSI", "rossi2026");
		this.sm = new SpoolManager();
		this.sm.setUser("MROSSI");
		this.sm.loadSpools(this.as400);
	}

	/** La riga della stampa con quel lavoro e quel printer file, -1 se non c'è. */
	private int row(String job, String file) {
		for (int i = 0; i < this.sm.getRowCount(); i++) {
			if (job.equals(this.sm.getValueAt(i, 1)) && file.equals(this.sm.getValueAt(i, 0))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reloads before reading, so the value shows what the system now holds rather than the cached
	 * row. The enum's ordinal is used as the column index, so PrintSortOrder must list columns in
	 * table order.
	 */
	private Object value(String job, String file, PrintSortOrder column) throws Exception {
		this.sm.loadSpools(this.as400);
		return this.sm.getValueAt(this.row(job, file), column.ordinal());
	}

	@Test
	public void listsOneUsersPrintsWithElevenColumns() {
		assertEquals(11, this.sm.getColumnCount());
		assertEquals("Data Creaz.", this.sm.getColumnName(4));
		for (int i = 0; i < this.sm.getRowCount(); i++) {
			assertEquals("MROSSI", this.sm.getValueAt(i, 3));
		}
		// The sample has no QSYSPRT for job ORDINI among MROSSI's prints, so row gives -1.
		assertEquals(-1, this.row("ORDINI", "QSYSPRT"));
		int r = this.row("FATTURE", "QSYSPRT");
		// Column 4 holds the creation date and time formatted as dd/MM/yyyy HH:mm:ss. Column 7 is
		// the integer spool number 1 and column 9 the integer page count 3, so assertEquals
		// compares Integer objects, not strings.
		Object[] expected = { "QSYSPRT", "FATTURE", "012345", "MROSSI", "01/12/2026 09:30:15", "", "PRT01", 1,
				"FATTURE", 3, "" };
		for (int c = 0; c < expected.length; c++) {
			assertEquals(expected[c], this.sm.getValueAt(r, c));
		}
		// The job log of the same job is listed alongside the print and is the row isLog reports
		// true for.
		assertTrue(this.sm.isLog(this.row("FATTURE", "QPJOBLOG")));
		assertFalse(this.sm.isLog(r));
	}

	/**
	 * This AS400 was never authenticated, so the stub refuses every list with an IOException,
	 * which loadSpools has to surface as SpoolException.
	 */
	@Test(expected = SpoolException.class)
	public void failedListIsSpoolException() throws Exception {
		this.sm.loadSpools(new AS400("SAMPLE"));
	}

	/**
	 * Each cell is turned back into a comparable value before checking order, so that, for
	 * example, spool numbers 9 and 10 compare as 9 < 10 and not as the strings "10" < "9".
	 */
	private <T extends Comparable<T>> void assertSorted(PrintSortOrder order, Function<String, T> read) {
		this.sm.sort(order);
		for (int i = 1; i < this.sm.getRowCount(); i++) {
			T previous = read.apply(this.sm.getValueAt(i - 1, order.ordinal()).toString());
			assertTrue(order.name(), previous.compareTo(read.apply(this.sm.getValueAt(i, order.ordinal()).toString())) <= 0);
		}
	}

	@Test
	public void sortsTextNumbersAndDates() {
		// Matches the display format of column 4, so dates are compared by time and not by their
		// day-first text.
		DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
		this.assertSorted(PrintSortOrder.PRINTER_FILE, s -> s);
		this.assertSorted(PrintSortOrder.SPOOL_NUMBER, Integer::valueOf);
		this.assertSorted(PrintSortOrder.CREATE_DATE, s -> LocalDateTime.parse(s, shown));
	}

	@Test
	public void holdsThenReleases() throws Exception {
		// The print starts held. hldSpoolFile toggles, so the first call releases it and the
		// second holds it again. The row is looked up anew each time because value reloads the
		// list.
		assertEquals("Si", this.value("STIPENDI", "QPRINT", PrintSortOrder.HELD));
		this.sm.hldSpoolFile(this.row("STIPENDI", "QPRINT"));
		assertEquals("", this.value("STIPENDI", "QPRINT", PrintSortOrder.HELD));
		this.sm.hldSpoolFile(this.row("STIPENDI", "QPRINT"));
		assertEquals("Si", this.value("STIPENDI", "QPRINT", PrintSortOrder.HELD));
	}

	@Test
	public void deletes() throws Exception {
		this.sm.delSpoolFile(this.row("PROVA", "QPRINT"));
		this.sm.loadSpools(this.as400);
		assertEquals(-1, this.row("PROVA", "QPRINT"));
	}

	@Test
	public void movesToAnotherQueue() throws Exception {
		// Only the queue named PRT02 is used. If the sample had no such queue, nothing would move
		// and the assertion below would fail.
		for (OutputQueue queue : new QueueManager(this.as400).getQueues()) {
			if (queue.getName().equals("PRT02")) {
				this.sm.getSpoolFile(this.row("FATTURE", "QPJOBLOG")).move(queue);
			}
		}
		// The stub stores the full queue path on move, yet the queue column is expected to show
		// just the name PRT02.
		assertEquals("PRT02", this.value("FATTURE", "QPJOBLOG", PrintSortOrder.QUEUE));
	}

	@Test
	public void answersTheWaitingMessage() throws Exception {
		int r = this.row("ETICHETTE", "QSYSPRT");
		// Column 10 shows the text of the message the print is waiting on.
		assertEquals(this.sm.getSpoolFile(r).getMessage().getText(), this.sm.getValueAt(r, 10));
		assertTrue(this.sm.getValueAt(r, 10).toString().startsWith("Caricare il modulo"));
		// Answering clears the waiting message, so after a reload the message column is empty.
		this.sm.rplySpoolFileMsg(r, "G");
		assertEquals("", this.value("ETICHETTE", "QSYSPRT", PrintSortOrder.MESSAGE));
	}

	@Test
	public void writesPrintProperties() throws Exception {
		int r = this.row("STIPENDI", "QPRINT");
		this.sm.setPrintProperties(r, new PrintProperties(3, "NUOVI"));
		PrintProperties read = this.sm.getPrintProperties(r);
		assertEquals(3, read.getCopies());
		assertEquals("NUOVI", read.getUserData());
		// User data written through setPrintProperties also shows up in the list's user-data
		// column after a reload.
		assertEquals("NUOVI", this.value("STIPENDI", "QPRINT", PrintSortOrder.USER_DATA));
	}

	/**
	 * Always converts MROSSI's FATTURE QSYSPRT print, which has three pages, leaving every
	 * optional argument null or false. The returned array must start with the requested file.
	 */
	private File convert(PrintDocType type) throws Exception {
		File file = this.folder.newFile();
		File[] written = this.sm.getPcSpoolFile(this.row("FATTURE", "QSYSPRT"), this.as400, file, type, null,
				null, null, null, false, null, false);
		assertEquals(file, written[0]);
		return file;
	}

	@Test
	public void convertsToPdfPageForPage() throws Exception {
		PdfReader reader = new PdfReader(this.convert(PrintDocType.PDF).getPath());
		assertEquals(3, reader.getNumberOfPages());
		// PdfTextExtractor counts pages from 1, so this reads the second of the three pages.
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(2).contains("Colori Verdi srl"));
	}

	@Test
	public void convertsToXlsxWithFieldsInCells() throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook(this.convert(PrintDocType.XLS))) {
			// getRow(2) is zero-based, so this is the third row of the first sheet; the amount
			// stays text, "1.250,00", not a number.
			XSSFRow row = workbook.getSheetAt(0).getRow(2);
			assertEquals("000101", row.getCell(0).getStringCellValue());
			assertEquals("Rossi Arredamenti", row.getCell(2).getStringCellValue());
			assertEquals("1.250,00", row.getCell(3).getStringCellValue());
		}
	}

	@Test
	public void convertsToDocxWithPageBreaks() throws Exception {
		try (XWPFDocument document = new XWPFDocument(new FileInputStream(this.convert(PrintDocType.DOC)))) {
			List<XWPFParagraph> paragraphs = document.getParagraphs();
			// A page break starts paragraphs 4 and 8. So pages one and two give four paragraphs
			// each and page three gives the last two, 4 + 4 + 2 = 10.
			assertEquals(10, paragraphs.size());
			assertTrue(paragraphs.get(4).isPageBreak());
			assertEquals("FATTURE EMESSE                                         Pag.    2", paragraphs.get(4).getText());
			assertTrue(paragraphs.get(8).isPageBreak());
		}
	}

	@Test
	public void convertsToTiffOneImageAPage() throws Exception {
		try (ImageInputStream in = ImageIO.createImageInputStream(this.convert(PrintDocType.TIF))) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			// Passing true makes the reader scan the whole file, so all three pages are counted as
			// three images.
			assertEquals(3, reader.getNumImages(true));
		}
	}
}
