/*
 * Shares one executor whose single daemon thread runs submitted tasks one at a time, in submission
 * order.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Worker {
		public static final ExecutorService DbWorker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setName("DB-Worker-Thread");
			t.setDaemon(true);
			return t;
		});
	}
