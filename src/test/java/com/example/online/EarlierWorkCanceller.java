package com.example.online;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralmerex.util.ThreadPoolManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test sets up its application, ends the work the last test left running: the
 * requests in its Volley queue, whose answers still arrive from the network threads, and the page
 * loader that may wait for a main looper that no longer runs for it (the loaders share one thread).
 */
public class EarlierWorkCanceller implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		RequestQueue queue = MyApplication.getRequestQueue();
		if (queue != null) {
			queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			queue.stop();
		}
		ThreadPoolManager.getDefaultPool().shutdownNow();
	}
}
