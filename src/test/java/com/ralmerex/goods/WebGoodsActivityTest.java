/*
 * Follows a bargain product from the bargain grid into the web page screen. It checks the URL
 * passed in the urlStr extra, and that the page-finished callback loads an AutoLogin javascript:
 * URL. It then calls the page bridge's goOrder from a thread of its own and expects an order
 * screen with the bargain's amount and activity id.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebGoodsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void aBargainsPageLogsInAndOrdersThroughTheBridge() throws Exception {
		KanjiaGoodsActivity bargains = Robolectric.buildActivity(KanjiaGoodsActivity.class).setup().get();
		// Waits until the grid has loaded exactly one bargain product before clicking it.
		TestSupport.waitFor("the bargain goods", () -> bargains.findViewById(R.id.gridView) != null
				&& ((GridView) bargains.findViewById(R.id.gridView)).getCount() == 1);
		((GridView) bargains.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		Intent page = shadowOf(bargains).getNextStartedActivity();
		assertEquals("http://m.mall.example/Bargain/Detail?goodsId=205", page.getStringExtra("urlStr"));

		WebGoodsActivity activity = Robolectric.buildActivity(WebGoodsActivity.class, page).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// The test calls the WebViewClient's onPageFinished itself. The activity reacts by loading
		// a javascript: URL that starts with the AutoLogin call.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, page.getStringExtra("urlStr"));
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:AutoLogin('seller','123456')"));

		// The page calls the bridge on the WebView's own thread.
		Thread bridge = new Thread(() -> activity.new JsBridge().goOrder(205));
		// join only waits for goOrder to return. The started screen is then awaited with waitFor,
		// because it can appear after the bridge thread has ended.
		bridge.start();
		bridge.join();
		TestSupport.waitFor("the order screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		// The order intent carries an amount of 399 and activity_id 51.
		assertEquals(399.0, order.getDoubleExtra("amount", 0), 0.001);
		assertEquals(51, order.getIntExtra("activity_id", 0));
	}
}
