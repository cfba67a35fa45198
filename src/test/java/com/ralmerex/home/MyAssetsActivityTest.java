/*
 * Robolectric test that the llMyAssets row on MainActivity's shop tab starts MyAssetsActivity, and
 * that this screen shows the balance seeded in the stub server.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAssetsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theShopTabOpensTheAssetsWithTheBalance() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		// The shop tab's rows appear only after the tab is filled, so the row is polled for before
		// it is clicked.
		TestSupport.waitFor("the shop tab", () -> main.findViewById(R.id.llMyAssets) != null);
		main.findViewById(R.id.llMyAssets).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MyAssetsActivity.class.getName(), started.getComponent().getClassName());

		MyAssetsActivity assets = Robolectric.buildActivity(MyAssetsActivity.class, started).setup().get();
		TextView balance = assets.findViewById(R.id.tvAssets);
		// The balance is set once its load answers, so the text is polled until it reads 1280.50,
		// with two decimals.
		TestSupport.waitFor("the balance", () -> "1280.50".equals(balance.getText().toString()));
	}
}
