/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.io.IOException;

/**
 * An object of the print system, with its attributes.
 */
public class PrintObject {

	public static final int ATTR_COPIES = 28;
	public static final int ATTR_OUTPUT_QUEUE = -6;
	public static final int ATTR_PAGES = 111;
	public static final int ATTR_SPLFSTATUS = 106;
	public static final int ATTR_USERDATA = 116;
	public static final int ATTR_MFGTYPE = 65;
	public static final int ATTR_WORKSTATION_CUST_OBJECT = -8;

	final AS400 system;

	PrintObject(AS400 system) {
		this.system = system;
	}

	String attribute(int attributeID) throws IOException {
		throw new IOException("Attribute " + attributeID + " is not available.");
	}

	public String getStringAttribute(int attributeID) throws IOException {
		return this.attribute(attributeID);
	}

	public Integer getIntegerAttribute(int attributeID) throws IOException {
		return Integer.valueOf(this.attribute(attributeID));
	}
}
