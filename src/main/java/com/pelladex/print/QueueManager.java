package com.pelladex.print;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.OutputQueue;
import com.ibm.as400.access.OutputQueueList;

/**
 * Gestione delle code di stampa del sistema.
 */
public class QueueManager {

	private final OutputQueue[] queues;

	/**
	 * Legge le code di stampa di tutte le librerie del sistema.
	 * 
	 * @param as400 - AS400 sistema
	 * @throws Exception se l'elenco non si può leggere
	 */
	public QueueManager(AS400 as400) throws Exception {
		OutputQueueList list = new OutputQueueList(as400);
		// Matches every output queue in every library.
		list.setQueueFilter("/QSYS.LIB/%ALL%.LIB/%ALL%.OUTQ");
		// Waits for the whole list, so size() is final before the array is built.
		list.openSynchronously();
		this.queues = new OutputQueue[list.size()];
		for (int i = 0; i < this.queues.length; i++) {
			this.queues[i] = (OutputQueue) list.getObject(i);
		}
		list.close();
	}

	/**
	 * @return le code di stampa del sistema
	 */
	public OutputQueue[] getQueues() {
		// Returns the internal array rather than a copy. QueueManagerUI indexes into it.
		return this.queues;
	}
}
