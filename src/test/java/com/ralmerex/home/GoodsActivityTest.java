/*
 * Opens the goods grid of category 3 with only an access token, without a login, and checks that
 * its first cell opens the detail screen for goods 201.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Auth;

@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		UserSession.setAccessToken(Auth.issue(null).accessToken);
	}

	@Test
	public void aCategorysGoodsOpenTheirDetail() {
		// Extras selecting category 3 with position -1; the grid is expected to show that
		// category's two goods.
		Intent channel = new Intent().putExtra("position", -1).putExtra("pCateId", 3).putExtra("cate_id", 3);
		GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, channel).setup().get();
		TestSupport.waitFor("the category's goods", () -> activity.findViewById(R.id.gvGoods) != null
				&& ((GridView) activity.findViewById(R.id.gvGoods)).getCount() == 2);
		((GridView) activity.findViewById(R.id.gvGoods)).performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		// The detail screen is checked by class name and by the goods_id extra.
		assertEquals(GoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(201, detail.getIntExtra("goods_id", 0));
	}
}
