/*
 * Opens the notices entry of the messages tab, waits for the article list, and opens its first
 * row. The row carries article_id 2 to ArticleInfoActivity, which then shows that article's title
 * and time.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.fragment.MessageFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theNoticesOpenAnArticle() {
		// The messages tab is opened through the message fragment test's helper, with the user
		// logged in by setUp.
		MainActivity main = MessageFragmentTest.openMessagesTab();
		main.findViewById(R.id.rlArticle).performClick();
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.content_view);
		// Waits for more than one row, because the footer alone already counts as one.
		TestSupport.waitFor("the articles", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > 1);
		assertEquals(3, listView.getAdapter().getCount()); // the two of category 1250 and the footer

		listView.performItemClick(listView.getChildAt(0), 0, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(2, started.getIntExtra("article_id", 0)); // the newest first
		ArticleInfoActivity info = Robolectric.buildActivity(ArticleInfoActivity.class, started).setup().get();
		// The title is awaited until it has text, because the article loads asynchronously after
		// the screen is set up.
		TestSupport.waitFor("the article", () -> info.findViewById(R.id.tvCTitle) != null
				&& ((TextView) info.findViewById(R.id.tvCTitle)).getText().length() > 0);
		assertEquals("端午节物流公告", ((TextView) info.findViewById(R.id.tvCTitle)).getText().toString());
		assertEquals("2019-06-03 10:00:00", ((TextView) info.findViewById(R.id.tvTime)).getText().toString());
	}
}
