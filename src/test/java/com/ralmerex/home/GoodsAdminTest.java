/*
 * Checks the goods management hub and access to it. Each of the four hub rows must open its list
 * with the seeded goods in the expected order. The shop tab's product row is refused to a seller
 * with allow_product 0 and ctype 3, but opens with ctype 1.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoodsAdminTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theHubOpensEachGoodsListWithItsGoods() {
		GoodsAdminActivity admin = GoodsTestSupport.start(GoodsTestSupport.tapShopRow(R.id.llProduct), GoodsAdminActivity.class);
		assertList(admin, R.id.tvGoodsShare, GoodsShareActivity.class, "大理石茶几", "园区茶具", "羊毛围巾", "不锈钢炒锅", "纯棉T恤");
		assertList(admin, R.id.tvGoodsStore, GoodsStoreActivity.class, "手机壳", "陶瓷碗套装");
		assertList(admin, R.id.tvGoodsOff, GoodsOffActivity.class, "牛仔裤");
		assertList(admin, R.id.tvGoodsAffiliate, GoodsAffiliateActivity.class, "园区茶具");
	}

	/**
	 * Taps one hub row, builds the screen it started and waits until goods show. It then compares
	 * the names in display order, so the order of names matters.
	 */
	private static void assertList(GoodsAdminActivity admin, int row, Class<? extends Activity> screen, String... names) {
		admin.findViewById(row).performClick();
		Activity list = GoodsTestSupport.next(admin, screen);
		TestSupport.waitFor("the goods of " + screen.getSimpleName(), () -> !GoodsTestSupport.shown(list).isEmpty());
		assertEquals(Arrays.asList(names), GoodsTestSupport.names(list));
	}

	@Test
	public void theShopTabRefusesSellersWithoutTheProductRight() {
		UserSession.putString("allow_product", "0");
		UserSession.putInt("ctype", 3);
		// With no product right, tapping the row starts no screen and a toast refuses the seller.
		assertNull(GoodsTestSupport.tapShopRow(R.id.llProduct));
		assertEquals("您没有此权限", ShadowToast.getTextOfLatestToast());

		// Same allow_product 0, but with ctype 1 the row opens the hub.
		UserSession.putInt("ctype", 1);
		assertEquals(GoodsAdminActivity.class.getName(), GoodsTestSupport.tapShopRow(R.id.llProduct).getComponent().getClassName());
	}
}
