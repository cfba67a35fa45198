/*
 * Covers the splash ad path. The Index table is replaced by a single ad with targetType 4 (no
 * login is needed). Once the welcome screen shows its close button, a tap on the image must start
 * the picture posts screen, which lists two posts.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.example.online.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DisplayPictureActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// Clearing the table first makes this ad the only one the welcome screen can show.
		Store.clear("Index");
		Store.add("Index", Store.record("ad_id", 3, "adContent", "http://imgcdn.mall.example/static/ad3.png",
				"tarGet", "", "targetType", 4));
	}

	@Test
	public void theSplashAdOfType4OpensThePicturePosts() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.waitFor("the ad", () -> welcome.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE);
		welcome.findViewById(R.id.ivWelcome).performClick();

		DisplayPictureActivity posts = Settings.start(welcome, DisplayPictureActivity.class);
		TestSupport.waitFor("the posts", () -> posts.findViewById(R.id.lvXspace) != null
				&& ((ListView) posts.findViewById(R.id.lvXspace)).getChildCount() == 2);
		// The first child is the first post; its text and vote count come from the seeded data.
		View first = ((ListView) posts.findViewById(R.id.lvXspace)).getChildAt(0);
		assertEquals("新到的沙发，做工很好", ((TextView) first.findViewById(R.id.tvContent)).getText().toString());
		assertEquals("12", ((TextView) first.findViewById(R.id.tvVoteCount)).getText().toString());
	}
}
