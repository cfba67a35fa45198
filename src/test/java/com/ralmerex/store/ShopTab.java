package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop tab as the program shows it (MainActivity's store button), following a tap to the
 * screen it starts, and the rows of a screen's list.
 */
public final class ShopTab {

	private ShopTab() {
	}

	/** MainActivity with its shop tab (ShopFragment) shown and its rows in place. */
	public static MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		TestSupport.waitFor("the shop tab", () -> main.findViewById(R.id.rlShopSet) != null);
		return main;
	}

	/** Taps the view and starts the screen the tap asked for, which must be of the given class. */
	public static <T extends Activity> T tap(Activity from, View view, Class<T> expected) {
		view.performClick();
		return follow(from, expected);
	}

	/** Starts the screen that the activity asked for last, which must be of the given class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The rows of a list that has loaded, as its adapter makes them. */
	public static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of a list's rows (the row's TextViews, joined by spaces). */
	public static List<String> rows(View root, int listId) {
		ListView list = (ListView) root.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	private static String text(View view) {
		if (view instanceof TextView && !(view instanceof Button)) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
