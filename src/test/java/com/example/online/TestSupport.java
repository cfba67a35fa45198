package com.example.online;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ralmerex.util.UserSession;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * What the tests share: the stub server, running the main looper while requests work, and the
 * seeded seller's login through LoginActivity.
 */
public final class TestSupport {

	private static final long TIMEOUT_MS = 15000;
	private static final long STEP_MS = 20;

	private TestSupport() {
	}

	/** Starts the stub server once per JVM and puts its records back to the seed. */
	public static void resetServer() {
		StubServer.ensureStarted();
		Store.reset();
	}

	/**
	 * Runs the main looper, its clock following the real one, until the condition holds; fails
	 * after 15 s. A condition that can't be told yet (a view not built yet) does not hold.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				condition.getAsBoolean();
				fail("timed out waiting for " + what);
			}
			step();
		}
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** Runs the main looper for the given real time. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in as the seeded seller (seller / 123456) through LoginActivity. */
	public static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText("seller");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("the login", login::isFinishing);
		if (UserSession.getUserId().isEmpty()) {
			fail("login failed");
		}
	}
}
