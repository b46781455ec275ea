/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.io.ByteArrayInputStream;

/**
 * The data of a spooled file after the host print transform.
 */
public class PrintObjectTransformedInputStream extends ByteArrayInputStream {

	PrintObjectTransformedInputStream(byte[] data) {
		super(data);
	}
}
