/*
 * Drives the subscription screen under Robolectric against a stub server whose Store tables the
 * tests both read and edit. setUp resets the server, logs in, opens the screen from settings,
 * waits for the expandable list and expands the first group, which gives its children flat
 * positions. The helpers then tap or read children of that group. Each test checks both the toast
 * and the Store rows, so the screen and the server must agree.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.model.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SubscribesActivityTest {

	private SubscribesActivity screen;
	private ExpandableListView list;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		screen = Settings.open(R.id.rlSubscribe, SubscribesActivity.class);
		TestSupport.waitFor("the categories", () -> screen.findViewById(R.id.expanListview) != null);
		list = (ExpandableListView) screen.findViewById(R.id.expanListview);
		// Children of a collapsed group have no flat position, so without this expansion
		// getFlatListPosition in tapChild would not find them.
		list.expandGroup(0);
	}

	/** Taps a child of the first category (男装 is subscribed, 女装 not). */
	private void tapChild(int child) {
		// Turns group 0, child n into the list's flat row index, which also counts the group
		// header; performItemClick needs that index.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
		list.performItemClick(new View(screen), flat, child);
	}

	private Subscribe child(int child) {
		return (Subscribe) list.getExpandableListAdapter().getChild(0, child);
	}

	private void addWithMarkup(String markup) {
		// Child 1 is the unsubscribed category, so the tap opens the markup dialog; the text is
		// set before OK so that the screen reads it on confirm.
		tapChild(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etNumber)).setText(markup);
		dialog.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void subscribesWithAMarkupAndCancels() {
		addWithMarkup("15");
		// In these assertions cate_id 12 is the row for child 1 and 11 the row for child 0. A
		// nonzero id shows the list was refreshed from the server.
		TestSupport.waitFor("the subscription", () -> child(1).getSubscribe_id() != 0);
		assertEquals(15.0, Store.find("Subscribe", "cate_id", 12).get("addprice"));

		tapChild(0);
		Settings.confirm();
		TestSupport.waitFor("the cancel", () -> child(0).getSubscribe_id() == 0);
		assertEquals("代理已取消", ShadowToast.getTextOfLatestToast());
		assertNull(Store.find("Subscribe", "cate_id", 11));
	}

	@Test
	public void aZeroMarkupIsRefused() {
		addWithMarkup("0");
		assertEquals("加价百分比必须大于0", ShadowToast.getTextOfLatestToast());
		// The refusal toast comes at once, so time is let pass before checking that the Store
		// still has no row for this category.
		TestSupport.runFor(300);
		assertNull(Store.find("Subscribe", "cate_id", 12));
		assertEquals(0, child(1).getSubscribe_id());
	}

	@Test
	public void aFailedCancelSaysWhyAndKeepsTheList() {
		tapChild(0);
		// The row is deleted after the dialog opens but before confirm, so the server refuses the
		// cancel and the child must keep its nonzero id.
		Store.delete("Subscribe", "subscribe_id", 1);
		Settings.confirm();
		TestSupport.waitFor("the answer", () -> "代理不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(0, child(0).getSubscribe_id());
	}
}
