/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

/**
 * The system refused the user profile or its password.
 */
public class AS400SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	AS400SecurityException(String message) {
		super(message);
	}
}
