/*
 * A lazily created singleton around a fixed pool of five threads; tasks beyond five wait in the
 * pool's queue and start in submission order as threads free up.
 */
package com.renrorio.ynbh.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理器：网络请求等后台任务都交给它执行。
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	private ThreadPoolManager() {
	}

	/**
	 * Synchronized so that two threads calling at the same moment cannot create two pools.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
