/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.io.IOException;

/**
 * A system value, such as QSRLNBR, the serial number.
 */
public class SystemValue {

	private final AS400 system;
	private final String name;

	public SystemValue(AS400 system, String name) {
		this.system = system;
		this.name = name;
	}

	public Object getValue() throws IOException {
		String value = this.system.system().values.getProperty(this.name);
		if (value == null) {
			throw new IOException("System value " + this.name + " not found.");
		}
		return value;
	}
}
