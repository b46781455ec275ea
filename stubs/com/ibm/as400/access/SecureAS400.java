/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

/**
 * A connection over a secured socket; the stand-in has no sockets, so it is an AS400.
 */
public class SecureAS400 extends AS400 {

	public SecureAS400(String systemName) {
		super(systemName);
	}
}
