package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account tests' way in: the settings list (SetActivity's SetFragment) as MainActivity opens
 * it, a row tapped there, and the screen it starts; plus reading and confirming what shows.
 */
final class Settings {

	private Settings() {
	}

	/** Taps the settings row and starts the screen it opens, which must be of the given class. */
	static <T extends Activity> T open(int row, Class<T> screen) {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TestSupport.waitFor("the settings list", () -> set.findViewById(row) != null);
		set.findViewById(row).performClick();
		return start(set, screen);
	}

	/** Starts the screen the activity started last, which must be of the given class. */
	static <T extends Activity> T start(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Whether the app has sent a broadcast of that action. */
	static boolean broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Taps the positive button of the latest ConfirmDialog or AlertDialogBuilder dialog. */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View positive = dialog.findViewById(R.id.btnDialogPos);
		positive.performClick();
	}
}
