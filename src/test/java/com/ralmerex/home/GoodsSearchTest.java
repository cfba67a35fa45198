/*
 * Robolectric test of warehouse search. It goes from GoodsAdminActivity through GoodsStoreActivity
 * to GoodsSearchActivity, searches a term, deletes the one match through its row button and
 * confirm dialog, then repeats the search and expects the toast for no match.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GoodsSearchTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void searchingTheWarehouseFindsAndDeletesGoods() {
		GoodsAdminActivity admin = Robolectric.buildActivity(GoodsAdminActivity.class).setup().get();
		admin.findViewById(R.id.tvGoodsStore).performClick();
		GoodsStoreActivity store = GoodsTestSupport.next(admin, GoodsStoreActivity.class);
		store.findViewById(R.id.btnGoodsSearch).performClick();
		GoodsSearchActivity search = GoodsTestSupport.next(store, GoodsSearchActivity.class);

		((EditText) search.findViewById(R.id.etSearch)).setText("碗");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.waitFor("the goods found", () -> GoodsTestSupport.names(search).equals(Arrays.asList("陶瓷碗套装")));

		GoodsTestSupport.tapRowButton(search, "陶瓷碗套装", R.id.btnDel, true);
		TestSupport.waitFor("the deletion", () -> "已删除该商品".equals(ShadowToast.getTextOfLatestToast()));
		// Store.find is expected to give null for goods_id 4, so the deletion reached the stub
		// server and not only the list.
		assertNull(Store.find("Goods", "goods_id", 4));

		((EditText) search.findViewById(R.id.etSearch)).setText("碗");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.waitFor("no goods found", () -> "没有相关商品".equals(ShadowToast.getTextOfLatestToast()));
	}
}
