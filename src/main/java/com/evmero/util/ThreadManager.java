package com.evmero.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the wizard's background work (device requests, scan results) on a shared thread pool.
 */
public class ThreadManager {
	private static ThreadManager threadManager;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized ThreadManager getThreadManagerInstance() {
		if (threadManager == null) {
			threadManager = new ThreadManager();
		}
		return threadManager;
	}

	public void threadManageExe(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
