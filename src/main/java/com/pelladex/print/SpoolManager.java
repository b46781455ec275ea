package com.pelladex.print;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrintParameterList;
import com.ibm.as400.access.SpooledFile;
import com.ibm.as400.access.SpooledFileList;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.pelladex.common.business.PropertyManager;
import com.pelladex.pdf.enumerations.PrintDocType;
import com.pelladex.pdf.enumerations.PrintSortOrder;
import com.pelladex.print.exceptions.SpoolException;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.eclipse.swt.widgets.Shell;

/**
 * Gestore delle stampe su spool di un utente: l'elenco, le azioni sulle stampe e la
 * conversione in PDF, Excel, Word e Tiff.
 */
public class SpoolManager {

	/**
	 * Intestazioni delle colonne, nell'ordine di PrintSortOrder
	 */
	private static final String[] COLUMNS = { "Printer file", "Lavoro", "Nr.Lavoro", "Utente",
			"Data Creaz.", "Cong", "Coda", "Nr.Stampa", "Dati Utente", "Nr Pagina", "Messaggio" };

	/**
	 * This format is for display only. Rows keep the LocalDateTime, so sorting stays
	 * chronological.
	 */
	private static final DateTimeFormatter SHOW_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

	/**
	 * Utente di cui si elencano le stampe
	 */
	private String user = null;

	/**
	 * Una riga a stampa: i valori delle colonne e, in fondo, lo SpooledFile
	 */
	private List<Object[]> rows = new ArrayList<>();

	/**
	 * @param user - String utente di cui elencare le stampe
	 */
	public void setUser(String user) {
		// Set this before loadSpools, because it becomes the user filter of the list.
		this.user = user;
	}

	/**
	 * Carica le stampe dell'utente leggendone gli attributi.
	 * 
	 * @param as400 - AS400 sistema
	 * @throws SpoolException se l'elenco non si può leggere
	 */
	public void loadSpools(AS400 as400) throws SpoolException {
		try {
			SpooledFileList list = new SpooledFileList(as400);
			list.setUserFilter(this.user);
			list.openSynchronously();
			List<Object[]> loaded = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				SpooledFile sf = (SpooledFile) list.getObject(i);
				String status = sf.getStringAttribute(PrintObject.ATTR_SPLFSTATUS);
				String queue = sf.getStringAttribute(PrintObject.ATTR_OUTPUT_QUEUE);
				// data CYYMMDD: il secolo C vale 0 per il 1900 e 1 per il 2000
				String date = (19 + sf.getCreateDate().charAt(0) - '0') + sf.getCreateDate().substring(1);
				// Values follow COLUMNS order, with the SpooledFile appended last. For the date,
				// century digit 1 gives 19 + 1 = 20, so "1YYMMDD" becomes "20YYMMDD", which is
				// then joined to the HHmmss time. The queue keeps only the last path element
				// without ".OUTQ": ".../LIBX.LIB/QUEUEX.OUTQ" gives "QUEUEX". The message is read
				// only for status *MESSAGE.
				loaded.add(new Object[] { sf.getName(), sf.getJobName(), sf.getJobNumber(), sf.getJobUser(),
						LocalDateTime.parse(date + sf.getCreateTime(), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
						"*HELD".equals(status) ? "Si" : "",
						queue.substring(queue.lastIndexOf('/') + 1).replace(".OUTQ", ""), sf.getNumber(),
						sf.getStringAttribute(PrintObject.ATTR_USERDATA),
						sf.getIntegerAttribute(PrintObject.ATTR_PAGES),
						"*MESSAGE".equals(status) ? sf.getMessage().getText() : "", sf });
			}
			list.close();
			// Rows are replaced only after the whole list has been read. On any failure the
			// previous rows stay.
			this.rows = loaded;
		} catch (Exception e) {
			// Any failure, including an unparsable date, surfaces as SpoolException naming the
			// user, with the cause kept.
			throw new SpoolException("Impossibile caricare le stampe di " + this.user + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @return il numero di stampe caricate
	 */
	public int getRowCount() {
		return this.rows.size();
	}

	/**
	 * @return il numero di colonne
	 */
	public int getColumnCount() {
		return COLUMNS.length;
	}

	/**
	 * @param col - int colonna
	 * @return l'intestazione della colonna
	 */
	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	/**
	 * @param row - int riga
	 * @param col - int colonna
	 * @return il valore da mostrare; la data di creazione come dd/MM/yyyy HH:mm:ss
	 */
	public Object getValueAt(int row, int col) {
		// col must be below getColumnCount, because index COLUMNS.length holds the SpooledFile.
		Object value = this.rows.get(row)[col];
		return value instanceof LocalDateTime date ? date.format(SHOW_DATE) : value;
	}

	/**
	 * @param row - int riga
	 * @return true se la stampa è una stampa di log del lavoro
	 */
	public boolean isLog(int row) {
		// Column 0 is the printer file name.
		return "QPJOBLOG".equals(this.rows.get(row)[0]);
	}

	/**
	 * Ordina le stampe per la colonna indicata: i numeri come numeri, le date in ordine di tempo.
	 * 
	 * @param order - PrintSortOrder colonna
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sort(PrintSortOrder order) {
		// Each column holds values of one type (String, Integer or LocalDateTime), so they compare
		// naturally. Nulls sort first, and the order is ascending only.
		this.rows.sort(Comparator.comparing(r -> (Comparable) r[order.ordinal()],
				Comparator.nullsFirst(Comparator.naturalOrder())));
	}

	/**
	 * @param row - int riga
	 * @return la stampa della riga
	 */
	public SpooledFile getSpoolFile(int row) {
		// The SpooledFile sits just past the last column.
		return (SpooledFile) this.rows.get(row)[COLUMNS.length];
	}

	/**
	 * Elimina la stampa.
	 * 
	 * @param row - int riga
	 * @throws Exception se il sistema la rifiuta
	 */
	public void delSpoolFile(int row) throws Exception {
		this.getSpoolFile(row).delete();
	}

	/**
	 * Congela la stampa, o la rilascia se è congelata.
	 * 
	 * @param row - int riga
	 * @throws Exception se il sistema rifiuta
	 */
	public void hldSpoolFile(int row) throws Exception {
		// Uses the held flag from the last loadSpools. Reload after a change, or the next call
		// acts on the old flag.
		if ("Si".equals(this.rows.get(row)[PrintSortOrder.HELD.ordinal()])) {
			this.getSpoolFile(row).release();
		} else {
			// *IMMED holds the file at once.
			this.getSpoolFile(row).hold("*IMMED");
		}
	}

	/**
	 * Risponde al messaggio della stampa.
	 * 
	 * @param row - int riga
	 * @param reply - String risposta
	 * @throws Exception se il sistema rifiuta
	 */
	public void rplySpoolFileMsg(int row, String reply) throws Exception {
		this.getSpoolFile(row).answerMessage(reply);
	}

	/**
	 * @param row - int riga
	 * @return copie e dati utente della stampa
	 * @throws Exception se non si possono leggere
	 */
	public PrintProperties getPrintProperties(int row) throws Exception {
		SpooledFile sf = this.getSpoolFile(row);
		return new PrintProperties(sf.getIntegerAttribute(PrintObject.ATTR_COPIES),
				sf.getStringAttribute(PrintObject.ATTR_USERDATA));
	}

	/**
	 * Scrive copie e dati utente nella stampa.
	 * 
	 * @param row - int riga
	 * @param ppr - PrintProperties nuove proprietà
	 * @throws Exception se il sistema rifiuta
	 */
	public void setPrintProperties(int row, PrintProperties ppr) throws Exception {
		PrintParameterList ppl = new PrintParameterList();
		ppl.setParameter(PrintObject.ATTR_COPIES, ppr.getCopies());
		ppl.setParameter(PrintObject.ATTR_USERDATA, ppr.getUserData());
		this.getSpoolFile(row).setAttributes(ppl);
	}

	/**
	 * Converte la stampa nel file indicato, in PDF, Excel (.xlsx), Word (.docx) o Tiff. Gli
	 * argomenti opt1, opt2, props, shell, flag1, opt3 e flag2 non sono usati.
	 * 
	 * @param row - int riga
	 * @param as400 - AS400 sistema
	 * @param file - File da generare
	 * @param type - PrintDocType formato
	 * @return i file generati
	 * @throws Exception se la stampa non si può leggere o il file scrivere
	 */
	public File[] getPcSpoolFile(int row, AS400 as400, File file, PrintDocType type, Object opt1, Object opt2,
			PropertyManager props, Shell shell, boolean flag1, Object opt3, boolean flag2) throws Exception {
		PrintParameterList ppl = new PrintParameterList();
		// Asks the host to transform the spool through the default workstation customizing object,
		// which yields text.
		ppl.setParameter(PrintObject.ATTR_MFGTYPE, "*WSCST");
		ppl.setParameter(PrintObject.ATTR_WORKSTATION_CUST_OBJECT, "/QSYS.LIB/QWPDEFAULT.WSCST");
		String text;
		try (InputStream in = this.getSpoolFile(row).getTransformedInputStream(ppl)) {
			// ISO-8859-1 maps every byte to one char, so no input fails to decode.
			text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		List<String[]> pages = new ArrayList<>();
		// Both start at 1 so the size arithmetic below never divides by zero or builds a zero-size
		// image.
		int cols = 1;
		int lines = 1;
		// A form feed separates pages. split drops trailing empty parts, so a final form feed adds
		// no blank page.
		for (String page : text.split("\f")) {
			// Lines end in \n or \r\n. A page made only of line breaks splits into no lines.
			String[] pageLines = page.split("\r?\n");
			pages.add(pageLines);
			lines = Math.max(lines, pageLines.length);
			for (String line : pageLines) {
				cols = Math.max(cols, line.length());
			}
		}
		switch (type) {
		case PDF:
			writePdf(pages, cols, lines, file);
			break;
		case XLS:
			writeXls(pages, file);
			break;
		case DOC:
			writeDoc(pages, file);
			break;
		case TIF:
			writeTif(pages, cols, lines, file);
			break;
		}
		// Always returns the one file asked for. No extension is added.
		return new File[] { file };
	}

	/**
	 * Una pagina PDF a pagina di stampa, in orizzontale se le righe sono larghe.
	 */
	private static void writePdf(List<String[]> pages, int cols, int lines, File file) throws Exception {
		// Pages turn to landscape beyond 80 columns.
		Rectangle size = cols > 80 ? PageSize.A4.rotate() : PageSize.A4;
		// Margins are 36 pt per side, so 72 comes off each dimension. A Courier character is 0.6
		// of the size wide and a line is 1.2 high. On A4 portrait (595 x 842) with 80 columns and
		// 66 lines this gives min(523/48 ≈ 10.9, 770/79.2 ≈ 9.7), about 9.7 pt, under the 10 pt
		// cap.
		float fontSize = Math.min(10f, Math.min((size.getWidth() - 72) / (0.6f * cols),
				(size.getHeight() - 72) / (1.2f * lines)));
		Font font = FontFactory.getFont(FontFactory.COURIER, fontSize);
		Document document = new Document(size, 36, 36, 36, 36);
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (String[] page : pages) {
			document.newPage();
			for (String line : page) {
				// The leading matches the 1.2 line height. An empty line becomes a space so it
				// still takes up its height.
				document.add(new Paragraph(fontSize * 1.2f, line.isEmpty() ? " " : line, font));
			}
		}
		document.close();
	}

	/**
	 * Una riga del foglio a riga di stampa, con i campi separati da due o più spazi nelle celle.
	 */
	private static void writeXls(List<String[]> pages, File file) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			var sheet = workbook.createSheet("Stampa");
			for (String[] page : pages) {
				for (String line : page) {
					// Takes the next free row, so the lines of all pages follow one another on a
					// single sheet with no gap between pages.
					XSSFRow row = sheet.createRow(sheet.getPhysicalNumberOfRows());
					// Fields split on two or more spaces, so single spaces stay inside a cell:
					// "ABC  12  X Y" gives "ABC", "12", "X Y". Every cell holds text.
					String[] fields = line.trim().split(" {2,}");
					for (int i = 0; i < fields.length; i++) {
						row.createCell(i).setCellValue(fields[i]);
					}
				}
			}
			workbook.write(out);
		}
	}

	/**
	 * Un paragrafo a riga in carattere a spaziatura fissa, un salto pagina tra le pagine.
	 */
	private static void writeDoc(List<String[]> pages, File file) throws Exception {
		try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
			for (int p = 0; p < pages.size(); p++) {
				for (int i = 0; i < pages.get(p).length; i++) {
					XWPFParagraph paragraph = document.createParagraph();
					// A break goes before the first line of each page after the first.
					paragraph.setPageBreak(p > 0 && i == 0);
					// No space after paragraphs, so the lines sit as close as in the print.
					paragraph.setSpacingAfter(0);
					XWPFRun run = paragraph.createRun();
					run.setFontFamily("Courier New");
					run.setFontSize(9);
					run.setText(pages.get(p)[i]);
				}
			}
			document.write(out);
		}
	}

	/**
	 * Un Tiff a più pagine, un'immagine a pagina con il testo in carattere a spaziatura fissa.
	 */
	private static void writeTif(List<String[]> pages, int cols, int lines, File file) throws Exception {
		java.awt.Font font = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12);
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics()
				.getFontMetrics(font);
		int margin = 20;
		// Throws if no TIFF writer is registered.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (OutputStream fileOut = new FileOutputStream(file);
				ImageOutputStream out = ImageIO.createImageOutputStream(fileOut)) {
			writer.setOutput(out);
			// Sequence mode writes every page into the one file.
			writer.prepareWriteSequence(null);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType("Deflate");
			for (String[] page : pages) {
				// Every page gets the same size, set by the widest line and the longest page: cols
				// times the width of 'M', and lines times the line height, plus 20 on each side.
				BufferedImage image = new BufferedImage(cols * metrics.charWidth('M') + 2 * margin,
						lines * metrics.getHeight() + 2 * margin, BufferedImage.TYPE_BYTE_GRAY);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				g.setColor(Color.BLACK);
				g.setFont(font);
				for (int i = 0; i < page.length; i++) {
					// The baseline sits one ascent below the top margin, so line i starts i line
					// heights lower.
					g.drawString(page[i], margin, margin + metrics.getAscent() + i * metrics.getHeight());
				}
				g.dispose();
				writer.writeToSequence(new IIOImage(image, null, null), param);
			}
			writer.endWriteSequence();
		} finally {
			// The writer is released even when writing fails.
			writer.dispose();
		}
	}
}
