/*
 * Tests the shop promotion screen. Its QR image is read back from the ImageView's bitmap and
 * decoded with ZXing to check the encoded share link. The share button's chooser is driven to a
 * failure toast. Saving the image first asks for storage permission; the test answers that request
 * itself by calling onRequestPermissionsResult.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneralizeActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void thePromotionEntryShowsTheShopsQrCodeAndShares() throws Exception {
		MainActivity main = ShopTab.open();
		GeneralizeActivity generalize = ShopTab.tap(main, main.findViewById(R.id.llGeneralize), GeneralizeActivity.class);
		assertEquals("店铺推广", ((TextView) generalize.findViewById(R.id.tvTitle)).getText().toString());

		// The ImageView is expected to hold a BitmapDrawable with the generated QR bitmap.
		Bitmap qr = ((BitmapDrawable) ((ImageView) generalize.findViewById(R.id.ivQRcode)).getDrawable()).getBitmap();
		// getPixels fills ARGB ints row by row with a stride equal to the width, the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// HybridBinarizer turns the luminance into black and white, and QRCodeReader decodes it; a
		// failed decode throws, and the throws clause lets that fail the test.
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The decoded link carries the shop's mid of 1 and an isshare flag.
		assertEquals("http://wx.mall.example/?mid=1&isshare=1", content);

		generalize.findViewById(R.id.btnShare).performClick();
		// Picks the first share target in the chooser; in the test environment the share does not
		// succeed, so the failure toast is expected.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		TestSupport.waitFor("the share's outcome", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void asksToWriteStorageBeforeSavingTheQrCode() {
		// Fully qualified because Robolectric itself is not imported in this file.
		GeneralizeActivity generalize = org.robolectric.Robolectric.buildActivity(GeneralizeActivity.class).setup().get();
		generalize.findViewById(R.id.btnSaveImg).performClick();
		String[] asked = shadowOf(generalize).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

		// Grants the permission under request code 1, after which the activity saves the image and
		// reports where it went.
		generalize.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
	}
}
