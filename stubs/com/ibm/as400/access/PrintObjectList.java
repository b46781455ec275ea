/* Stand-in for an IBM i system and the part of JTOpen that the program calls (see README, stubs/). */
package com.ibm.as400.access;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of print objects, read from the system when it is opened.
 */
public abstract class PrintObjectList {

	final AS400 system;
	private List<PrintObject> objects = new ArrayList<>();

	PrintObjectList(AS400 system) {
		this.system = system;
	}

	abstract List<PrintObject> list(StandInSystem system) throws IOException;

	public void openSynchronously() throws IOException {
		this.objects = this.list(this.system.system());
	}

	public int size() {
		return this.objects.size();
	}

	public PrintObject getObject(int index) {
		return this.objects.get(index);
	}

	public void close() {
		this.objects = new ArrayList<>();
	}
}
