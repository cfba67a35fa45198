/*
 * Opens the shop tab of the main screen without logging in, follows it to the culture screen, and
 * clicks the second of its three categories. That category, 跨境商品, must become selected, and the
 * sales fragment must be added.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.myview.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AncientCultureActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
	}

	@Test
	public void theShopTabOpensTheCategoriesAndTheSalesSection() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		// The shop tab's content appears asynchronously, so the test waits for the culture entry
		// before clicking it.
		TestSupport.waitFor("the shop tab", () -> main.findViewById(R.id.llAncientCulture) != null);
		main.findViewById(R.id.llAncientCulture).performClick();
		AncientCultureActivity culture = Robolectric.buildActivity(AncientCultureActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		HorizontalListView categories = (HorizontalListView) culture.findViewById(R.id.cateListView);
		assertEquals(3, categories.getChildCount());
		// Clicks index 1, passing its child view. The assertions below read the same child's name
		// and selected state.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		TextView second = (TextView) categories.getChildAt(1).findViewById(R.id.tvCateName);
		assertEquals("跨境商品", second.getText().toString());
		assertTrue(second.isSelected());
		assertTrue(culture.getSupportFragmentManager().findFragmentById(R.id.fragmentSell).isAdded());
	}
}
