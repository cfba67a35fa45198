/*
 * Tests the in-app update download. A newer version seeded on the server makes the splash screen
 * show an update dialog, and confirming it starts the download service with the file's URL. The
 * service fetches the file from the stub server and starts the package installer on it. The static
 * helpers seed the version, open the splash with the dialog up and wait for a started activity,
 * and the Wi-Fi download test reuses them. A URL the server lacks ends in a failure toast and no
 * installer.
 */
package com.ralmerex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.example.online.R;
import com.example.online.TestSupport;
import com.example.online.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DownloadUpdateServiceTest {

	/**
	 * The file URL the seeded version points to; serverFile reads the same file's bytes from disk.
	 */
	static final String APK = "http://api.service.example/download/online-2.7.7.apk";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.resetServer();
		// Granted before each test so that the download can write its file.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** A newer version than the installed 276, whose file the server has. */
	static void seedNewerVersion(int mustUpdate) {
		// mustupdate 1 makes a forced update, and 0 makes an optional one.
		Store.add("Version", Store.record("appver_id", 3, "ctype", 0, "verno", "277", "vername", "2.7.7",
				"vercontent", "新增设计师", "filepath", APK, "pub_time", "2019-07-01 10:00:00", "mustupdate", mustUpdate));
	}

	/** The splash with the update dialog up. */
	static WelcomeActivity splashWithUpdateDialog() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The dialog must exist and have its OK button before the test taps it.
		TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
		return welcome;
	}

	/** Waits for the next started Activity with that action, skipping others. */
	static Intent waitForStarted(String what, String action) {
		// A one-element array lets the lambda keep what it found.
		Intent[] found = new Intent[1];
		TestSupport.waitFor(what, () -> {
			// Each poll takes one started activity off the queue and drops it unless the action
			// matches, so other starts in between are skipped.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && action.equals(next.getAction())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static byte[] serverFile() throws Exception {
		// The path is resolved against the directory the tests run in.
		return Files.readAllBytes(Path.of("stubs/server/download/online-2.7.7.apk"));
	}

	@Test
	public void aConfirmedForcedUpdateDownloadsTheFileAndHandsItToTheInstaller() throws Exception {
		seedNewerVersion(1);
		WelcomeActivity welcome = splashWithUpdateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(APK, service.getStringExtra("url"));

		// The started service does not run on its own here, so it is built and started from the
		// captured intent.
		Robolectric.buildService(DownloadUpdateService.class, service).create().startCommand(0, 1);
		Intent install = waitForStarted("the installer", Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is given a file whose bytes match the server's copy.
		assertArrayEquals(serverFile(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertFalse(welcome.isFinishing()); // a forced update keeps the splash up
	}

	@Test
	public void aFileTheServerLacksFailsTheDownload() {
		Intent service = new Intent(app, DownloadUpdateService.class)
				.putExtra("url", "http://api.service.example/download/online-9.9.9.apk");
		Robolectric.buildService(DownloadUpdateService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor("the failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// No installer is started after a failed download.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
