// Stand-in for afinal's FinalHttp (net.tsz.afinal.FinalHttp, here net.afinal) as this app's fork
// calls it: a small HTTP client on HttpURLConnection whose requests carry the user's token as
// "Authorization: Bearer <token>". get and post run on a worker thread; getSync runs on the
// calling thread and returns after the callbacks have run. Callbacks run on the main thread.
package net.afinal;

import android.os.Handler;
import android.os.Looper;

import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final int TIMEOUT_MS = 15000;

	private static final Executor WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Asynchronous GET, the parameters in the query. */
	public <T> void get(String url, String token, AjaxParams params, AjaxCallBack<T> callBack) {
		send("GET", url, token, params, callBack);
	}

	/** Asynchronous POST, the parameters as the form body. */
	public <T> void post(String url, String token, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, token, params, callBack);
	}

	/** Asynchronous POST without a token. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, null, params, callBack);
	}

	/** Synchronous GET without a token. */
	public <T> void getSync(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		getSync(url, null, params, callBack);
	}

	/**
	 * Synchronous GET: the request runs on the calling thread, and the callbacks have run (on the
	 * main thread) when it returns, so a page loader can read what they set on its next line.
	 */
	public <T> void getSync(String url, String token, AjaxParams params, final AjaxCallBack<T> callBack) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		}, true);
		onMainThread(answer(request("GET", url, token, params), callBack), true);
	}

	private <T> void send(final String method, final String url, final String token, final AjaxParams params,
			final AjaxCallBack<T> callBack) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		}, false);
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				onMainThread(answer(request(method, url, token, params), callBack), false);
			}
		});
	}

	/** A 2xx status goes to onSuccess with the body; anything else to onFailure. */
	private static <T> Runnable answer(final Response response, final AjaxCallBack<T> callBack) {
		return new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (response.status >= 200 && response.status < 300) {
					callBack.onSuccess((T) response.body);
				} else {
					callBack.onFailure(response.status, response.body);
				}
			}
		};
	}

	private static final class Response {
		final int status;
		final String body;

		Response(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private static Response request(String method, String url, String token, AjaxParams params) {
		String query = params == null ? "" : params.getParamString();
		if ("GET".equals(method) && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method);
			if (token != null && token.length() > 0) {
				connection.setRequestProperty("Authorization", "Bearer " + token);
			}
			if ("POST".equals(method)) {
				byte[] form = query.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(form.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(form);
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new Response(status, in == null ? "" : read(in));
		} catch (IOException e) {
			return new Response(0, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Runs the task on the main thread: at once when already there, otherwise posted, and with
	 * wait, returns once it has run (its exception, if any, is thrown here).
	 */
	private static void onMainThread(Runnable task, boolean wait) {
		Looper main = Looper.getMainLooper();
		if (Looper.myLooper() == main) {
			task.run();
			return;
		}
		if (!wait) {
			new Handler(main).post(task);
			return;
		}
		FutureTask<Void> future = new FutureTask<Void>(task, null);
		new Handler(main).post(future);
		try {
			future.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
