/*
 * Follows the money log from the assets screen: its btnSave starts TransactionActivity, whose list
 * must load two entries with the first showing +￥300.00. Clicking that first row must start
 * TransactionDetailActivity with mlog_id 2, and the detail screen must show type 分润收益 with the
 * same amount and a separate figure of ￥1280.50.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.home.TransactionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theAssetsOpenTheLogAndARowItsDetail() {
		MyAssetsActivity assets = Robolectric.buildActivity(MyAssetsActivity.class).setup().get();
		// Robolectric records but does not start the requested activity, so the intent is read
		// back and built into TransactionActivity by hand.
		assets.findViewById(R.id.btnSave).performClick();
		Intent started = shadowOf(assets).getNextStartedActivity();
		TransactionActivity log = Robolectric.buildActivity(TransactionActivity.class, started).setup().get();
		ListView rows = log.findViewById(R.id.lvTransaction);
		// The rows come in after the log has loaded, so the count is awaited rather than read at
		// once.
		TestSupport.waitFor("the log", () -> rows.getAdapter().getCount() == 2);
		// newest first
		TextView money = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvMoney);
		assertEquals("+￥300.00", money.getText().toString());

		// Position 0 with no view and id 0 reaches the list's item click listener as a tap on the
		// first row.
		rows.performItemClick(null, 0, 0);
		started = shadowOf(log).getNextStartedActivity();
		// The default 0 makes a missing extra fail the check; the first row carries id 2.
		assertEquals(2, started.getIntExtra("mlog_id", 0));
		TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, started).setup().get();
		// The detail fills in after loading, so the wait checks both that tvType exists and that
		// it shows the type text.
		TestSupport.waitFor("the detail", () -> detail.findViewById(R.id.tvType) != null
				&& "分润收益".equals(((TextView) detail.findViewById(R.id.tvType)).getText().toString()));
		assertEquals("+￥300.00", ((TextView) detail.findViewById(R.id.tvTMoney)).getText().toString());
		// The detail's tvMoney shows ￥1280.50 without a sign, a different figure from the entry's
		// +￥300.00 in tvTMoney.
		assertEquals("￥1280.50", ((TextView) detail.findViewById(R.id.tvMoney)).getText().toString());
	}
}
