/*
 * Robolectric test of PintuanActivity. It is started with two CateModel categories in its
 * pintuanCates extra and waits for the first tab's list to hold one goods row. It then taps that
 * row and checks that the detail intent carries goods_id 202 and activity_id 21, as the stub
 * server's data supplies them.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.model.CateModel;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.Auth;

@RunWith(RobolectricTestRunner.class)
public class PintuanActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// Instead of TestSupport.login, only an access token issued by stubserver.Auth is put in
		// the session.
		UserSession.setAccessToken(Auth.issue(null).accessToken);
	}

	@Test
	public void aCategoryTabListsItsGroupBuysAndOpensTheirDetail() {
		ArrayList<CateModel> cates = new ArrayList<>();
		// Ids 5 and 6 become the two categories, in that order, each given its own name.
		for (int id : new int[] {5, 6}) {
			CateModel cate = new CateModel();
			cate.setCateId(id);
			cate.setCateName(id == 5 ? "沙发" : "茶几");
			cates.add(cate);
		}
		PintuanActivity activity = Robolectric.buildActivity(PintuanActivity.class,
				new Intent().putParcelableArrayListExtra("pintuanCates", cates)).setup().get();
		TestSupport.waitFor("the first tab's goods", () -> {
			ListView list = (ListView) activity.findViewById(R.id.content_view);
			// getCount includes footer views such as a load-more row, so they are subtracted; a
			// result of 1 means exactly one goods row.
			return list != null && list.getCount() - list.getFooterViewsCount() == 1;
		});
		ListView list = (ListView) activity.findViewById(R.id.content_view);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		// goods_id and activity_id both come from the tapped row; 0, the default, would mean the
		// extra was missing.
		assertEquals(202, detail.getIntExtra("goods_id", 0));
		assertEquals(21, detail.getIntExtra("activity_id", 0));
	}
}
