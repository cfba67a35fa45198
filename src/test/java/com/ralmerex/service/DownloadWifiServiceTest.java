/*
 * Tests the background download on Wi-Fi. With the active network set to connected Wi-Fi,
 * declining an optional update starts the Wi-Fi download service. That service fetches the file
 * and starts the update offer screen with the file's path, and confirming the offer starts the
 * installer on the same file. The test reuses the seeding, splash and waiting helpers of the
 * update download test.
 */
package com.ralmerex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.online.R;
import com.example.online.TestSupport;
import com.example.online.UpdateDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadWifiServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.resetServer();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the active network as connected Wi-Fi so that the app sees Wi-Fi when the update
		// is declined.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void onWifiADeclinedUpdateDownloadsSilentlyThenOffersToInstall() throws Exception {
		DownloadUpdateServiceTest.seedNewerVersion(0);
		DownloadUpdateServiceTest.splashWithUpdateDialog();
		// Cancel, not OK, is tapped on the optional update.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCanl).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadWifiService.class.getName(), service.getComponent().getClassName());

		// The service is not run on its own here, so it is built and started from the captured
		// intent.
		Robolectric.buildService(DownloadWifiService.class, service).create().startCommand(0, 1);
		Intent[] offer = new Intent[1];
		// Polls started activities and drops any that are not the offer screen; the component null
		// check skips intents that name no component.
		TestSupport.waitFor("the install offer", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& UpdateDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
				offer[0] = next;
			}
			return offer[0] != null;
		});
		// The offer carries the downloaded file's path under file_path, and its bytes must equal
		// the server's copy.
		File apk = new File(offer[0].getStringExtra("file_path"));
		assertArrayEquals(DownloadUpdateServiceTest.serverFile(), Files.readAllBytes(apk.toPath()));

		// The offer screen is built from that intent and shows its own dialog.
		Robolectric.buildActivity(UpdateDialogActivity.class, offer[0]).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		Intent install = DownloadUpdateServiceTest.waitForStarted("the installer", Intent.ACTION_VIEW);
		// The installer is pointed at the same downloaded file.
		assertEquals(apk.getPath(), install.getData().getPath());
	}
}
