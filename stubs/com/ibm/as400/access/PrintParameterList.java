/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes handed to a print request.
 */
public class PrintParameterList {

	private final Map<Integer, Object> parameters = new HashMap<>();

	public void setParameter(int attributeID, int value) {
		this.parameters.put(attributeID, value);
	}

	public void setParameter(int attributeID, String value) {
		this.parameters.put(attributeID, value);
	}

	public Integer getIntegerParameter(int attributeID) {
		return (Integer) this.parameters.get(attributeID);
	}

	public String getStringParameter(int attributeID) {
		return (String) this.parameters.get(attributeID);
	}
}
