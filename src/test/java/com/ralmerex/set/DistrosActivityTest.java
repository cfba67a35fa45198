/*
 * Opens the shop tab of the main screen, taps the distributor row, and waits until the list's rows
 * read exactly the two seeded distributors, in order.
 */
package com.ralmerex.set;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.store.ShopTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DistrosActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theDistributorRowListsTheShopsDistributors() {
		MainActivity main = ShopTab.open();
		DistrosActivity distros = ShopTab.tap(main, main.findViewById(R.id.llDistro), DistrosActivity.class);
		// The test waits instead of asserting once because the rows fill only after the server
		// answers; list equality also fixes their order.
		TestSupport.waitFor("the distributors", () -> ShopTab.rows(distros.getWindow().getDecorView(), R.id.lvList).equals(Arrays.asList(
				"周九（distro01） 13600000001  2019-03-15 11:00:00", "吴十（distro02） 13600000002  2019-04-20 16:45:00")));
	}
}
