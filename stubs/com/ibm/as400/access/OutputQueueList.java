/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.List;

/**
 * The output queues whose path matches a filter, where %ALL% stands for any name.
 */
public class OutputQueueList extends PrintObjectList {

	private String queueFilter = "/QSYS.LIB/%ALL%.LIB/%ALL%.OUTQ";

	public OutputQueueList(AS400 system) {
		super(system);
	}

	public void setQueueFilter(String queueFilter) {
		this.queueFilter = queueFilter;
	}

	@Override
	List<PrintObject> list(StandInSystem system) {
		String pattern = this.queueFilter.replace(".", "\\.").replace("%ALL%", "[^/]*");
		List<PrintObject> list = new ArrayList<>();
		for (String path : system.values.getProperty("queues").split(",")) {
			if (path.matches(pattern)) {
				list.add(new OutputQueue(this.system, path));
			}
		}
		return list;
	}
}
