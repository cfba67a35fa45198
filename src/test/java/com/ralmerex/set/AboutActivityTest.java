/*
 * Tests the about screen opened from settings. It shows the installed version and a QR code
 * bitmap, and its share menu ends in a failure toast. The update row first reports that no newer
 * version exists. Once a newer version is seeded, it shows the update dialog, whose OK starts the
 * download service with the seeded file URL.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.service.DownloadUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private AboutActivity about;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// The about screen is reached from the settings row with this id.
		about = Settings.open(R.id.rlAbout, AboutActivity.class);
	}

	@Test
	public void showsTheVersionAndTheDownloadQrCodeAndSharesIt() {
		assertEquals("当前版本2.7.6", text(about, R.id.tvVersion));
		assertTrue(((ImageView) about.findViewById(R.id.ivQRcode)).getDrawable() instanceof BitmapDrawable);
		click(about, R.id.ibShare);
		// Picks the first item of the share list; the test expects the failure toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitFor("the share", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewerVersionIsDownloadedOnConfirm() {
		click(about, R.id.rlUpdate);
		// With no newer version on the server, the check reports that the app is up to date.
		TestSupport.waitFor("the check", () -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		String url = "http://api.service.example/download/online-2.7.7.apk";
		Store.add("Version", Store.record("appver_id", 3, "ctype", 0, "verno", "277", "vername", "2.7.7",
				"vercontent", "新功能", "filepath", url, "mustupdate", 0));
		// Granted so that the download service can start after OK.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The old dialog is kept so the wait can tell the new update dialog apart from it.
		Dialog before = ShadowDialog.getLatestDialog();
		click(about, R.id.rlUpdate);
		TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != before);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(url, service.getStringExtra("url"));
	}
}
