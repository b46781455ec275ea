/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A spooled file (a print): its attributes, its text and the actions on it.
 */
public class SpooledFile extends PrintObject {

	private final Properties spool;

	SpooledFile(AS400 system, Properties spool) {
		super(system);
		this.spool = spool;
	}

	/** The print as it stands on the system; one that is gone is refused. */
	private Properties spool() throws IOException {
		if (this.system.system().spools.stream().noneMatch(s -> s == this.spool)) {
			throw new IOException("Spooled file " + this.getName() + " number " + this.getNumber() + " not found.");
		}
		return this.spool;
	}

	private String[] pages() throws IOException {
		return this.spool().getProperty("text").split("\f");
	}

	@Override
	String attribute(int attributeID) throws IOException {
		switch (attributeID) {
		case ATTR_COPIES:
			return this.spool().getProperty("copies");
		case ATTR_OUTPUT_QUEUE:
			return this.spool().getProperty("queue");
		case ATTR_PAGES:
			return String.valueOf(this.pages().length);
		case ATTR_SPLFSTATUS:
			return this.spool().getProperty("status");
		case ATTR_USERDATA:
			return this.spool().getProperty("userdata");
		default:
			return super.attribute(attributeID);
		}
	}

	public String getName() {
		return this.spool.getProperty("file");
	}

	public int getNumber() {
		return Integer.parseInt(this.spool.getProperty("number"));
	}

	public String getJobName() {
		return this.spool.getProperty("job");
	}

	public String getJobUser() {
		return this.spool.getProperty("user");
	}

	public String getJobNumber() {
		return this.spool.getProperty("jobnumber");
	}

	public String getCreateDate() {
		return this.spool.getProperty("date");
	}

	public String getCreateTime() {
		return this.spool.getProperty("time");
	}

	/**
	 * holdType is ignored in this stub, unlike JTOpen, where it chooses between an immediate hold
	 * and an end-of-page hold.
	 */
	public void hold(String holdType) throws IOException {
		this.spool().setProperty("status", "*HELD");
	}

	public void release() throws IOException {
		this.spool().setProperty("status", "*READY");
	}

	public void delete() throws IOException {
		Properties spool = this.spool();
		this.system.system().spools.removeIf(s -> s == spool);
	}

	public void move(OutputQueue targetOutputQueue) throws IOException {
		this.spool().setProperty("queue", targetOutputQueue.getPath());
	}

	public AS400Message getMessage() throws IOException {
		if (!"*MESSAGE".equals(this.spool().getProperty("status"))) {
			throw new IOException("No message is waiting for spooled file " + this.getName() + ".");
		}
		return new AS400Message(this.spool.getProperty("message"));
	}

	/**
	 * The reply text is ignored in this stub. JTOpen sends it to the system as the answer to the
	 * waiting message.
	 */
	public void answerMessage(String reply) throws IOException {
		this.getMessage();
		this.spool.setProperty("status", "*READY");
		this.spool.remove("message");
	}

	/**
	 * Only copies and user data are applied in this stub, whereas JTOpen's setAttributes sends
	 * every attribute in the list.
	 */
	public void setAttributes(PrintParameterList attributes) throws IOException {
		Integer copies = attributes.getIntegerParameter(ATTR_COPIES);
		String userData = attributes.getStringParameter(ATTR_USERDATA);
		if (copies != null) {
			this.spool().setProperty("copies", copies.toString());
		}
		if (userData != null) {
			this.spool().setProperty("userdata", userData);
		}
	}

	/** The host print transform: the text in ISO-8859-1, CR LF after each line, a form feed between pages. */
	public PrintObjectTransformedInputStream getTransformedInputStream(PrintParameterList transformOptions)
			throws IOException {
		if (!"*WSCST".equals(transformOptions.getStringParameter(ATTR_MFGTYPE)) || !"/QSYS.LIB/QWPDEFAULT.WSCST"
				.equals(transformOptions.getStringParameter(ATTR_WORKSTATION_CUST_OBJECT))) {
			throw new IOException("Host print transform not requested.");
		}
		StringBuilder data = new StringBuilder();
		for (String page : this.pages()) {
			if (data.length() > 0) {
				data.append('\f');
			}
			for (String line : page.split("\n")) {
				data.append(line).append("\r\n");
			}
		}
		return new PrintObjectTransformedInputStream(data.toString().getBytes(StandardCharsets.ISO_8859_1));
	}
}
