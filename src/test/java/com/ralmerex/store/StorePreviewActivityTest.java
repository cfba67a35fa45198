/*
 * Checks that tapping the shop tab's preview row starts StorePreviewActivity and that its WebView
 * is given the shop page address, with TestSupport.resetServer and TestSupport.login run before
 * the test.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorePreviewActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void theShopHomeRowShowsTheShopsPage() {
		MainActivity main = ShopTab.open();
		StorePreviewActivity preview = ShopTab.tap(main, main.findViewById(R.id.llStorePreview), StorePreviewActivity.class);
		WebView webView = (WebView) preview.findViewById(R.id.webView);
		// The Robolectric shadow records the last URL passed to loadUrl, so the assertion holds
		// only if the activity loads exactly this string, trailing slash included.
		assertEquals("http://www.shopapp.example/", shadowOf(webView).getLastLoadedUrl());
	}
}
