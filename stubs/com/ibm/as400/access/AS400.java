/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.beans.PropertyVetoException;
import java.io.IOException;

/**
 * A connection to a system, signed on with a user profile.
 */
public class AS400 {

	private final String systemName;
	private String userId;
	private String password;
	private StandInSystem system;
	private boolean connected;

	public AS400(String systemName) {
		this.systemName = systemName;
	}

	public boolean authenticate(String userId, String password) throws AS400SecurityException, IOException {
		StandInSystem found = StandInSystem.get(this.systemName);
		String user = String.valueOf(userId).toUpperCase();
		if (password == null || !password.equals(found.values.getProperty("user." + user))) {
			throw new AS400SecurityException("Password or user ID " + user + " is not correct.");
		}
		this.system = found;
		this.userId = user;
		this.password = password;
		this.connected = true;
		return true;
	}

	public int getVersion() throws IOException {
		return Integer.parseInt(this.system().values.getProperty("version"));
	}

	/**
	 * In this stub it is true only between authenticate and disconnectAllServices, unlike JTOpen,
	 * where it reports whether any host service is connected.
	 */
	public boolean isConnected() {
		return this.connected;
	}

	public void setUserId(String userId) throws PropertyVetoException {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void disconnectAllServices() {
		this.connected = false;
	}

	StandInSystem system() throws IOException {
		if (this.system == null) {
			throw new IOException("Not signed on to " + this.systemName);
		}
		return this.system;
	}
}
