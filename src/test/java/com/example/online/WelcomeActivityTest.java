/*
 * Tests the splash screen against the stub server. It fetches a client token, shows the ad gallery
 * with a skip button that counts down, and then opens the main screen. An ad click opens that ad's
 * target, a newer version shows an update dialog before the ads, and having no network shows a
 * dialog that offers the network settings or quitting. Each test resets the server records and
 * builds the splash through setup. It then waits on TestSupport's real-time looper loop until the
 * ads are visible, and drains the started intents with started to check which screens opened.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Product;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
	}

	/**
	 * Runs the splash through create, start and resume; its requests only complete while a later
	 * waitFor or runFor steps the main looper.
	 */
	private WelcomeActivity start() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** The screens the splash started, the latest first, permission requests left out. */
	private static List<Intent> started(WelcomeActivity splash) {
		List<Intent> intents = new ArrayList<Intent>();
		Intent intent;
		// getNextStartedActivity removes one intent from the shadow's queue per call, so this loop
		// empties it. A second call of started therefore sees only screens started after the first
		// call.
		while ((intent = shadowOf(splash).getNextStartedActivity()) != null) {
			// Intents with no component are dropped, so every intent returned here can be passed
			// to screen without a null component.
			if (intent.getComponent() != null) {
				intents.add(intent);
			}
		}
		return intents;
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void fetchesATokenShowsTheAdsAndCountsDownToTheMainScreen() {
		WelcomeActivity splash = start();
		Button skip = (Button) splash.findViewById(R.id.btnClose);
		// The skip button only becomes visible once the ads are shown, so this wait also covers
		// the token request that comes before them.
		TestSupport.waitFor("the ads", () -> skip.getVisibility() == View.VISIBLE);

		assertNotNull(UserSession.getToken());
		// The countdown's first value is read right after the ads appear, before any tick has gone
		// by.
		assertEquals("9跳过", skip.getText().toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pic_gallery).getVisibility());
		// The stub server's seed gives the vb layout three children.
		assertEquals(3, ((LinearLayout) splash.findViewById(R.id.vb)).getChildCount());

		// waitFor steps 20 ms of looper time per 20 ms of real time, so the countdown from 9 runs
		// in real time and ends well within the 15 s limit.
		TestSupport.waitFor("the end of the countdown", splash::isFinishing);
		// Index 0 is the latest started screen, so this checks that the countdown's end opened
		// MainActivity.
		assertEquals(MainActivity.class.getName(), screen(started(splash).get(0)));
	}

	@Test
	public void closingTheSplashStopsTheCountdown() {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Button skip = (Button) controller.get().findViewById(R.id.btnClose);
		TestSupport.waitFor("the ads", () -> skip.getVisibility() == View.VISIBLE);

		// Back is pressed and the activity is destroyed before the looper runs again. After 1.5 s
		// of looper time the button must still read its first value.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		TestSupport.runFor(1500);

		assertEquals("9跳过", skip.getText().toString());
	}

	@Test
	public void skipOpensTheMainScreenAtOnce() {
		WelcomeActivity splash = start();
		Button skip = (Button) splash.findViewById(R.id.btnClose);
		TestSupport.waitFor("the ads", () -> skip.getVisibility() == View.VISIBLE);

		skip.performClick();

		// The skip click finishes the splash at once, so no wait is needed before checking.
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), screen(started(splash).get(0)));
	}

	@Test
	public void anAdOpensItsTargetOverTheMainScreen() {
		WelcomeActivity splash = start();
		PicGallery gallery = (PicGallery) splash.findViewById(R.id.pic_gallery);
		TestSupport.waitFor("the ads", () -> gallery.getVisibility() == View.VISIBLE);

		AdapterView.OnItemClickListener click = gallery.getOnItemClickListener();
		// The ad at position 1 targets goods 1. The latest intent opens its detail, and
		// MainActivity, started before it, comes second in the list.
		click.onItemClick(gallery, null, 1, 1);

		List<Intent> screens = started(splash);
		assertEquals(GoodsInfoActivity.class.getName(), screen(screens.get(0)));
		assertEquals(1, screens.get(0).getIntExtra("goods_id", 0));
		assertEquals(MainActivity.class.getName(), screen(screens.get(1)));

		// The first call of started already drained the queue, so get(0) here is the screen opened
		// by the ad at position 2.
		click.onItemClick(gallery, null, 2, 2);
		GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, started(splash).get(0)).setup().get();
		// The category's goods arrive by request, so the count is polled; the seed gives two
		// goods, the first being 不锈钢炒锅.
		TestSupport.waitFor("the category's goods", () -> ((GridView) goods.findViewById(R.id.gvGoods)).getCount() > 0);
		GridView grid = (GridView) goods.findViewById(R.id.gvGoods);
		assertEquals("不锈钢炒锅", ((Product) grid.getItemAtPosition(0)).getGoods_name());
		assertEquals(2, grid.getCount());
	}

	@Test
	public void aNewerVersionAsksFirstAndCancellingGoesOnToTheAds() {
		// Adds a Version record that the test expects to be newer than the app's own, so the
		// splash shows the update dialog before it fetches a token or shows the ads.
		Store.add("Version", Store.record("appver_id", 3, "ctype", 0, "verno", "277", "vername", "2.7.7",
				"vercontent", "新版本", "filepath", "http://api.service.example/download/online-2.7.7.apk",
				"mustupdate", 0));
		WelcomeActivity splash = start();
		TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String content = ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
		assertTrue(content, content.contains("最新版本:2.7.7"));
		// While the dialog waits, no token has been fetched; the local assertNull accepts both
		// null and empty.
		assertNull(UserSession.getToken());

		// Cancelling the dialog lets the splash go on to the ads, as the wait below checks.
		dialog.findViewById(R.id.btnCanl).performClick();

		Button skip = (Button) splash.findViewById(R.id.btnClose);
		TestSupport.waitFor("the ads", () -> skip.getVisibility() == View.VISIBLE);
	}

	@Test
	public void offlineItOffersTheNetworkSettingsOrToQuit() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set before the start, the dialog appears during setup itself, so
		// it is read without a wait.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		WelcomeActivity splash = start();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("网络错误", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("去设置网络", ((Button) dialog.findViewById(R.id.btnOk)).getText().toString());
		assertFalse(splash.isFinishing());
		// The cancel button quits, which finishes the splash.
		dialog.findViewById(R.id.btnCanl).performClick();
		assertTrue(splash.isFinishing());
	}

	/**
	 * Stands in for JUnit's assertNull, which this file does not import, and treats an empty
	 * string the same as null.
	 */
	private static void assertNull(String value) {
		assertTrue(value == null || value.isEmpty());
	}
}
