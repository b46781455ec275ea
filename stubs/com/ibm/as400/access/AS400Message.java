/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

/**
 * A message sent by the system.
 */
public class AS400Message {

	private final String text;

	AS400Message(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}
}
