/*
 * Checks that the flash-sale goods under way load as two cells and that tapping the second cell
 * opens goods 205. Only a token issued without a user is used, with no login.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Auth;

@RunWith(RobolectricTestRunner.class)
public class FlashSaleVarietiesActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// A token with no user is enough for this screen to load its goods.
		UserSession.setAccessToken(Auth.issue(null).accessToken);
	}

	@Test
	public void listsTheGoodsOfTheSalesUnderWayAndOpensOne() {
		FlashSaleVarietiesActivity activity = Robolectric.buildActivity(FlashSaleVarietiesActivity.class).setup().get();
		// Both cells must load before index 1 is clicked; an earlier click would find no item
		// there.
		TestSupport.waitFor("the flash-sale goods", () -> activity.findViewById(R.id.gridView) != null
				&& ((GridView) activity.findViewById(R.id.gridView)).getCount() == 2);
		((GridView) activity.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(205, detail.getIntExtra("goods_id", 0));
	}
}
