/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

/**
 * An output queue, named by its path /QSYS.LIB/LIB.LIB/NAME.OUTQ.
 */
public class OutputQueue extends PrintObject {

	private final String path;

	public OutputQueue(AS400 system, String path) {
		super(system);
		this.path = path;
	}

	public String getName() {
		return this.path.substring(this.path.lastIndexOf('/') + 1, this.path.length() - ".OUTQ".length());
	}

	public String getPath() {
		return this.path;
	}
}
