/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The user profiles of a system.
 */
public class UserList {

	private final AS400 system;

	public UserList(AS400 system) {
		this.system = system;
	}

	public Enumeration getUsers() throws IOException {
		Vector<User> users = new Vector<>();
		this.system.system().values.stringPropertyNames().stream().filter(k -> k.startsWith("user.")).sorted()
				.forEach(k -> users.add(new User(k.substring(5))));
		return users.elements();
	}
}
