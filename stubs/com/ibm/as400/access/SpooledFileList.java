/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The spooled files of one user, or of all (*ALL).
 */
public class SpooledFileList extends PrintObjectList {

	private String userFilter;

	public SpooledFileList(AS400 system) {
		super(system);
	}

	public void setUserFilter(String userFilter) {
		this.userFilter = userFilter;
	}

	@Override
	List<PrintObject> list(StandInSystem system) {
		List<PrintObject> list = new ArrayList<>();
		for (Properties spool : system.spools) {
			if ("*ALL".equals(this.userFilter) || spool.getProperty("user").equalsIgnoreCase(this.userFilter)) {
				list.add(new SpooledFile(this.system, spool));
			}
		}
		return list;
	}
}
