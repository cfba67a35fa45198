package com.example.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start: runs the launcher activity in Robolectric (the host) against the stub server, lets the
 * splash run to the main screen and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final long SCREEN_TIMEOUT_MS = 30000;
	private static final long MAIN_SCREEN_MS = 5000;
	private static final long STEP_MS = 100;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws InterruptedException {
		StubServer.ensureStarted();
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		while (screen != null) {
			Intent next = runUntilNextScreen(screen);
			if (next == null) {
				return;
			}
			screen = open(next);
		}
	}

	/** Runs the screen until it starts another, printing it whenever what it shows changes. */
	private Intent runUntilNextScreen(Activity screen) throws InterruptedException {
		String shown = null;
		// The main screen starts nothing by itself: it is shown once it has loaded.
		long end = System.currentTimeMillis() + (screen instanceof MainActivity ? MAIN_SCREEN_MS : SCREEN_TIMEOUT_MS);
		while (System.currentTimeMillis() < end) {
			// The looper's clock follows the real one, so delayed posts run when they are due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			String now = describe(screen.getWindow().getDecorView());
			if (!now.equals(shown)) {
				shown = now;
				System.out.println("== " + screen.getClass().getSimpleName() + "\n" + now);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// A permission request starts the system's screen, which the host does not show.
			if (next != null && next.getComponent() != null
					|| screen.isFinishing() && !(screen instanceof MainActivity)) {
				return next;
			}
			Thread.sleep(STEP_MS);
		}
		return null;
	}

	private Activity open(Intent intent) throws InterruptedException {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible views, one per line. */
	private static String describe(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
