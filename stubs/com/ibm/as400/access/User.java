/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

/**
 * A user profile.
 */
public class User {

	private final String name;

	User(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
