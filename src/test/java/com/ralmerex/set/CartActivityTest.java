/*
 * Checks the cart screen against the stub server. Two lines load, with only the first one
 * selected. A quantity entered in the dialog shows on that line. A czy.ACTION_CART broadcast
 * reloads the list after a row has been removed from the store.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void showsTheCartLinesTakesAQuantityAndReloadsAfterAnOrder() {
		CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The list view can be absent until the data arrives, so the null check comes before the
		// cast and the count.
		TestSupport.waitFor("the cart lines", () -> activity.findViewById(R.id.lvCart) != null
				&& ((ListView) activity.findViewById(R.id.lvCart)).getCount() == 2);
		ListView list = (ListView) activity.findViewById(R.id.lvCart);
		// The row is built straight from the adapter with no recycled view, so its checkbox shows
		// the line's own state.
		View line = list.getAdapter().getView(0, null, list);
		assertTrue(((CheckBox) line.findViewById(R.id.cbSelect)).isChecked());
		assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cbSelect)).isChecked());

		TextView number = (TextView) line.findViewById(R.id.tvNumber);
		number.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etNumber)).setText("3");
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("3", number.getText().toString());

		// Removing cart row 2 directly in the store stands for an order taking it; the broadcast
		// then makes the screen refetch, and the count falls from 2 to 1.
		Store.delete("ShopCart", "cart_id", 2);
		activity.sendBroadcast(new Intent("czy.ACTION_CART"));
		TestSupport.waitFor("the cart after an order", () -> list.getCount() == 1);
	}
}
