/*
 * Tests the invite code admin list opened from the settings row rlYqmgl. setUp waits until the
 * first row shows the rebate "返利5.0%". save types a rebate, taps the right title button, waits for
 * the form to finish and checks that czy.ACTION_InviteCode was broadcast, since the list is
 * expected to reload on it. The tests generate a new code and edit an existing code's rebate; they
 * also check the QR image and copying a code.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.text;
import static com.ralmerex.set.Settings.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeAdminActivityTest {

	private InviteCodeAdminActivity admin;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		admin = Settings.open(R.id.rlYqmgl, InviteCodeAdminActivity.class);
		waitForRebate(0, "返利5.0%");
	}

	private ListView list() {
		return (ListView) admin.findViewById(R.id.lvInviteCode);
	}

	private void waitForRebate(int row, String rebate) {
		// The row must already exist among the list's children, and the rebate is compared as
		// shown, so a rebate typed as "8" must appear as "返利8.0%".
		TestSupport.waitFor(rebate, () -> list() != null && list().getChildCount() > row
				&& rebate.equals(((TextView) list().getChildAt(row).findViewById(R.id.tvAddPrice)).getText().toString()));
	}

	private void save(InviteCodeEditActivity edit, String rebate) {
		type(edit, R.id.etAddPrice, rebate);
		click(edit, R.id.btnRight);
		TestSupport.waitFor("the save", edit::isFinishing);
		assertTrue(Settings.broadcast("czy.ACTION_InviteCode"));
	}

	@Test
	public void generatesACodeAndTheListShowsIt() {
		click(admin, R.id.ibAdd);
		InviteCodeEditActivity edit = Settings.start(admin, InviteCodeEditActivity.class);
		assertEquals("生成邀请码", text(edit, R.id.tvTitle));
		// In add mode the title reads "生成邀请码", and the generated code appears as the second row,
		// Y10003.
		save(edit, "8");
		assertEquals("邀请码已生成", ShadowToast.getTextOfLatestToast());
		waitForRebate(1, "返利8.0%");
		assertEquals("Y10003", ((TextView) list().getChildAt(1).findViewById(R.id.tvInvitecode)).getText().toString());
	}

	@Test
	public void aCodesRebateIsSetWithItsQrCodeShown() {
		// The row is clicked as a list item, which opens the edit form for code Y10001.
		View row = list().getChildAt(0);
		list().performItemClick(row, 0, 0);
		InviteCodeEditActivity edit = Settings.start(admin, InviteCodeEditActivity.class);
		TestSupport.waitFor("the code", () -> edit.findViewById(R.id.tvCode) != null
				&& "Y10001".equals(text(edit, R.id.tvCode)));
		// The QR code is drawn into a bitmap once the code has loaded.
		assertTrue(((ImageView) edit.findViewById(R.id.ivQRcode)).getDrawable() instanceof BitmapDrawable);
		save(edit, "6");
		assertEquals("返利设置成功", ShadowToast.getTextOfLatestToast());
		waitForRebate(0, "返利6.0%");

		row.findViewById(R.id.tvCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) admin.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the code on the system clipboard as the first item of the primary clip.
		assertEquals("Y10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
