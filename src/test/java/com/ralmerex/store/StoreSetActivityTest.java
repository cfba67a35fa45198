/*
 * Tests the store settings screen against the test server: opened from the shop tab, it shows the
 * shop's stored name, saves a new name and a logo taken from the gallery, and refuses an empty
 * name with a toast. openSettings waits for the tab to show the loaded name before tapping
 * through, so the form starts with the server's data. pickFromGallery builds a real JPEG file and
 * drives the avatar row's sheet dialog and the pick result by hand. Results are read back from the
 * toast, from the Users record with userId 1 via Store.find, and from the still-open
 * MainActivity's shop tab.
 */
package com.ralmerex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StoreSetActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void savesTheNameAndGalleryLogoThatTheShopTabThenShows() throws Exception {
		MainActivity main = ShopTab.open();
		StoreSetActivity set = openSettings(main);
		EditText name = (EditText) set.findViewById(R.id.etShopName);
		assertEquals("张三的小店", name.getText().toString());

		// The logo is picked before the name is changed, so the single save below carries both.
		pickFromGallery(set, 300);
		name.setText("新店名");
		set.findViewById(R.id.btnSave).performClick();
		// Saving finishes the activity on success, so finishing is the sign the save went through;
		// a plain assert here could run before that happens.
		TestSupport.waitFor("the save", set::isFinishing);

		assertEquals("店铺信息修改成功！", ShadowToast.getTextOfLatestToast());
		// The stored shopLogo must no longer equal this address, showing that the save replaced
		// the logo.
		assertNotEquals("http://imgcdn.mall.example/static/shoplogo.png", Store.find("Users", "userId", 1).get("shopLogo"));
		TextView shopName = (TextView) main.findViewById(R.id.tvShopName);
		// MainActivity stays open under the settings screen, and its shop tab is expected to pick
		// up the new name after the save.
		TestSupport.waitFor("the new name on the shop tab", () -> "新店名".equals(shopName.getText().toString()));
	}

	@Test
	public void refusesAnEmptyShopName() {
		// Built directly rather than through the shop tab, so no loaded name is awaited, and saved
		// without a name being typed.
		StoreSetActivity set = org.robolectric.Robolectric.buildActivity(StoreSetActivity.class).setup().get();
		TestSupport.waitFor("the form", () -> set.findViewById(R.id.etShopName) != null);
		set.findViewById(R.id.btnSave).performClick();
		assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the screen open.
		assertTrue(!set.isFinishing());
	}

	@Test
	public void takesALogoTwiceTheAvatarWidth() throws Exception {
		StoreSetActivity set = openSettings(ShopTab.open());
		// A 400 by 400 picture, larger than the 300 of the first test; the save must still finish
		// and change the stored logo.
		pickFromGallery(set, 400);
		set.findViewById(R.id.btnSave).performClick();
		TestSupport.waitFor("the save", set::isFinishing);
		assertNotEquals("http://imgcdn.mall.example/static/shoplogo.png", Store.find("Users", "userId", 1).get("shopLogo"));
	}

	/** The store settings as the shop tab's row opens them, once the tab shows the shop's name. */
	private static StoreSetActivity openSettings(MainActivity main) {
		TextView shopName = (TextView) main.findViewById(R.id.tvShopName);
		TestSupport.waitFor("the shop's name", () -> "张三的小店".equals(shopName.getText().toString()));
		// The row must start StoreSetActivity, which ShopTab.tap asserts from the started intent
		// before building it.
		StoreSetActivity set = ShopTab.tap(main, main.findViewById(R.id.rlShopSet), StoreSetActivity.class);
		TestSupport.waitFor("the form", () -> set.findViewById(R.id.etShopName) != null);
		return set;
	}

	/**
	 * Writes a square blue JPEG of the given width to a temp file, then walks the screen's gallery
	 * flow: the avatar row opens a sheet dialog, the entry labelled 相册 is clicked, the started
	 * pick intent is checked, and the file's URI is delivered back as a successful result.
	 */
	private static void pickFromGallery(StoreSetActivity set, int width) throws Exception {
		File picture = File.createTempFile("logo", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Robolectric reports external storage as mounted from here on, before the avatar row is
		// tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		set.findViewById(R.id.rlAvatar).performClick();
		// Every child of the sheet is cast to TextView, so any other kind of child there would
		// throw ClassCastException.
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetContent);
		for (int i = 0; i < sheet.getChildCount(); i++) {
			if ("相册".equals(((TextView) sheet.getChildAt(i)).getText().toString())) {
				sheet.getChildAt(i).performClick();
			}
		}
		// Fails with a NullPointerException if the click started no activity for result.
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands RESULT_OK and the file's URI to the activity's onActivityResult, standing in for
		// the gallery's answer.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
