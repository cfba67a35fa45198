/*
 * Checks the flash sale list reached from the shop tab. setUp resets the server and stores only an
 * access token issued by the stub Auth, instead of the login the other tests use. The test waits
 * for one sale, builds its row from the adapter, and checks the sale name and its two goods. It
 * then taps the first good and checks that the detail intent carries that good's id.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Auth;

@RunWith(RobolectricTestRunner.class)
public class FlashSaleActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// The session holds just a token issued by the stub; no login screen is involved.
		UserSession.setAccessToken(Auth.issue(null).accessToken);
	}

	@Test
	public void theShopTabListsTheSalesUnderWayWithTheirGoods() {
		MainActivity main = ShopTab.open();
		FlashSaleActivity activity = ShopTab.tap(main, main.findViewById(R.id.llFlash), FlashSaleActivity.class);
		TestSupport.waitFor("the flash sales", () -> activity.findViewById(R.id.listView) != null
				&& ((ListView) activity.findViewById(R.id.listView)).getCount() == 1);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The row is built with a null convertView, so its inner grid gets its own adapter that
		// can be counted.
		View sale = list.getAdapter().getView(0, null, list);
		assertEquals("周末限时抢购", ((TextView) sale.findViewById(R.id.tvDiscountName)).getText().toString());
		GridView goods = (GridView) sale.findViewById(R.id.gridView);
		assertEquals(2, goods.getCount());
		goods.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		// The first good of the seeded sale has id 204 in the stub data.
		assertEquals(204, detail.getIntExtra("goods_id", 0));
	}
}
