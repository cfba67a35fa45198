package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.robolectric.Robolectric;

/**
 * The shop tab as the program shows it (MainActivity's store button), and following a tap to the
 * screen it starts.
 */
final class ShopTab {

	private ShopTab() {
	}

	/** MainActivity with its shop tab (ShopFragment) shown and its rows in place. */
	static MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		TestSupport.waitFor("the shop tab", () -> main.findViewById(R.id.rlShopSet) != null);
		return main;
	}

	/** Taps the view and starts the screen the tap asked for, which must be of the given class. */
	static <T extends Activity> T tap(Activity from, View view, Class<T> expected) {
		view.performClick();
		return follow(from, expected);
	}

	/** Starts the screen that the activity asked for last, which must be of the given class. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
