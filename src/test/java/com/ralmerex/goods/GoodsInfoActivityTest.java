/*
 * Tests the goods detail screen against the stub server. setUp resets the server and stores only a
 * client token, so tests that need a user call login themselves. open starts the screen the way
 * the goods lists do and waits until the product is shown or the screen closes itself. The tests
 * cover the product's price, detail and pictures, reloading on a broadcast, buying with and
 * without a login, buying one's own goods, and an unknown goods id.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.model.ProductModel;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Auth;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GoodsInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// The client token the start gets before anybody logs in.
		UserSession.setAccessToken(Auth.issue(null).accessToken);
	}

	/** Opens the detail as the goods lists do (goods_name, goods_id) and waits for the product. */
	static GoodsInfoActivity open(int goodsId) {
		// Goods lists pass these two extras; the name here is only a placeholder until the product
		// arrives.
		Intent intent = new Intent().putExtra("goods_id", goodsId).putExtra("goods_name", "商品");
		GoodsInfoActivity activity = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
		// Finishing also ends the wait, since an unknown id closes the screen without building the
		// product's views.
		TestSupport.waitFor("the product", () -> activity.findViewById(R.id.tvGoodsName) != null || activity.isFinishing());
		return activity;
	}

	@Test
	public void showsTheProductWithItsPriceAndDetail() {
		TestSupport.login();
		GoodsInfoActivity activity = open(201);
		assertEquals("北欧实木餐椅", ((TextView) activity.findViewById(R.id.tvGoodsName)).getText().toString());
		// The seed's price of 299 is shown with the ￥ sign and two decimals.
		assertEquals("￥299.00", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
		activity.findViewById(R.id.tvShowDetail).performClick();
		// The detail is shown right after the click, with the seed's two attributes and one detail
		// picture.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llAttrs)).getChildCount());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llDetailPics)).getChildCount());
		((AdapterView<?>) activity.findViewById(R.id.pic_gallery)).performItemClick(null, 1, 1);
		// Clicking picture 1 in the gallery opens the picture viewer with both pictures and
		// position 1.
		Intent pictures = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(2, pictures.getStringArrayExtra("pics").length);
		assertEquals(1, pictures.getIntExtra("position", 0));
	}

	@Test
	public void reloadsWhenTheGoodsChange() {
		GoodsInfoActivity activity = open(201);
		// The server record changes first; the broadcast then makes the screen fetch the product
		// again and show the new name.
		Store.update("Goods", "goods_id", 201, Map.of("goods_name", "橡木餐椅"));
		activity.sendBroadcast(new Intent("czy.ACTION_GOODS_INFO"));
		TestSupport.waitFor("the reload", () -> "橡木餐椅".equals(((TextView) activity.findViewById(R.id.tvGoodsName)).getText().toString()));
	}

	@Test
	public void buyingNeedsALogin() {
		GoodsInfoActivity activity = open(201);
		// With only a client token, buying starts LoginActivity.
		activity.findViewById(R.id.btnBuy).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownGoodsCannotBeBought() {
		TestSupport.login();
		// Goods 203 belongs to the seller, so the click only shows a toast and starts nothing.
		GoodsInfoActivity activity = open(203);
		activity.findViewById(R.id.btnBuy).performClick();
		assertEquals("不能购买自己的商品~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void buyNowOrdersTheProduct() {
		TestSupport.login();
		GoodsInfoActivity activity = open(201);
		activity.findViewById(R.id.btnBuy).performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		// Buy now orders one unit, so the amount equals the price of 299 and activityNums is 1.
		assertEquals(299.0, order.getDoubleExtra("amount", 0), 0.001);
		ProductModel product = order.<ProductModel>getParcelableArrayListExtra("products").get(0);
		assertEquals(201, product.getGoods_id());
		assertEquals(1, product.getActivityNums());
	}

	@Test
	public void aProductTheServerDoesNotHaveClosesTheScreen() {
		// No goods 999 exists in the store, so the screen shows a toast and finishes.
		GoodsInfoActivity activity = open(999);
		assertTrue(activity.isFinishing());
		assertEquals("查询不到该商品！", ShadowToast.getTextOfLatestToast());
	}
}
