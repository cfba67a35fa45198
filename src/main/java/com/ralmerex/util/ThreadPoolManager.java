/*
 * Hands out shared executors: fixed pools of two, three and five threads, each created lazily
 * under its own lock, plus single-thread pools keyed by name. Every pool is a ManagedExecutor,
 * which builds its ThreadPoolExecutor only on the first execute and builds a fresh one whenever
 * execute finds the old one shut down, so a pool that was shut down works again on the next
 * submit. All ManagedExecutor methods synchronize on the wrapper, so creation, queue edits and
 * shutdown never interleave.
 */
package com.ralmerex.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance = new ThreadPoolManager();
	//有五个线程的线程池
	private static ManagedExecutor fivePool;
	//有两个线程的线程池
	private static ManagedExecutor twoPool;
	//有３个线程的线程池
	private static ManagedExecutor threePool;
	private static Object fivePoolLock = new Object();
	private static Object twoPoolLock = new Object();
	private static Object threePoolLock = new Object();
	private static Object namedPoolsLock = new Object();
	/**
	 * Each distinct name maps to its own single-thread pool, and entries are never removed here.
	 * The same name always returns the same wrapper, so tasks under one name run one at a time in
	 * submission order.
	 */
	private static Map<String, ManagedExecutor> namedPools = new HashMap<String, ManagedExecutor>();
	public static final String DEFAULT_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";
	
	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public static ManagedExecutor getThreePool() {
		synchronized (threePoolLock) {
			if (threePool == null)
				threePool = new ManagedExecutor(3, 3, 5);
			return threePool;
		}
	}
	
	public static ManagedExecutor getFivePool() {
		synchronized (fivePoolLock) {
			if (fivePool == null)
				fivePool = new ManagedExecutor(5, 5, 5);
			return fivePool;
		}
	}

	public static ManagedExecutor getTwoPool() {
		synchronized (twoPoolLock) {
			if (twoPool == null)
				twoPool = new ManagedExecutor(2, 2, 5);
			return twoPool;
		}
	}
	
	public static ManagedExecutor getDefaultPool() {
		return getPool(DEFAULT_POOL_NAME);
	}
	
	public static ManagedExecutor getPool(String poolName) {
		synchronized (namedPoolsLock) {
			ManagedExecutor namedPool = namedPools.get(poolName);
			
			if (namedPool == null) {
				namedPool = new ManagedExecutor(1, 1, 5);
				namedPools.put(poolName, namedPool);
			}
			
			return namedPool;
		}
	}
	
	public static class ManagedExecutor {
		private ThreadPoolExecutor executor;

		private int corePoolSize;
		private int maxPoolSize;
		private long keepAliveTime;
		
		private ManagedExecutor(int corePoolSize, int maxPoolSize,
				long keepAliveTime) {
			super();
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			this.keepAliveTime = keepAliveTime;
		}

		public synchronized void execute(Runnable runnable) {
			if (runnable == null)
			        return;

			// 线程池未创建或已关闭时重新创建
			if (executor == null || executor.isShutdown()) {
				// The queue is unbounded, so the pool never grows past corePoolSize; maxPoolSize
				// and the 5 ms keep-alive change nothing while they equal the core size, as they
				// do here. AbortPolicy can reject only after this executor is shut down.
				executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
						keepAliveTime, TimeUnit.MILLISECONDS,
						new LinkedBlockingQueue<Runnable>(),
						Executors.defaultThreadFactory(),
						new ThreadPoolExecutor.AbortPolicy());
			}

			executor.execute(runnable);
		}

		public synchronized void removeFromQueue(Runnable runnable) {
			// Skips only a terminated executor (shut down and no longer terminating), so a
			// draining pool can still have its queue edited. Removal goes by equals on the waiting
			// queue alone, so a task that has already started keeps running.
			if (executor == null
					|| (executor.isShutdown() && !executor.isTerminating()))
				return;

			executor.getQueue().remove(runnable);
		}

		public synchronized boolean isQueued(Runnable runnable) {
			if (executor == null
					|| (executor.isShutdown() && !executor.isTerminating()))
				return false;

			return executor.getQueue().contains(runnable);
		}

		public synchronized void remove(Runnable runnable) {
			// Unlike removeFromQueue, any shutdown state aborts here. ThreadPoolExecutor.remove
			// returns false for a task that already started or was never queued.
			if (executor == null
					|| executor.isShutdown() || executor.isTerminating())
				return;

			executor.remove(runnable);
		}

		public synchronized boolean removeTask(Runnable runnable) {
			if (executor == null
					|| executor.isShutdown() || executor.isTerminating())
				return false;
		
			return executor.remove(runnable);
		}

		public synchronized void shutdown() {
			// shutdown lets queued tasks finish, while shutdownNow interrupts running tasks and
			// drops the queue; in both cases the next execute builds a new executor.
			if (executor == null
					|| (executor.isShutdown() && !executor.isTerminating()))
				return;

			executor.shutdown();
		}
		
		public synchronized void shutdownNow() {
			if (executor == null
					|| (executor.isShutdown() && !executor.isTerminating()))
				return;

			executor.shutdownNow();
		}
	}
}
