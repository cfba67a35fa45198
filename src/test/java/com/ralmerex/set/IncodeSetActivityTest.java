/*
 * Tests the screen for entering an inviter's code, opened from the settings row rlIncode. submit
 * types a code, taps OK and waits for the expected toast. A valid code sets user 1's is_inviteCode
 * to "1" and hides the row in settings; refused codes leave it at "0".
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class IncodeSetActivityTest {

	private IncodeSetActivity screen;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		screen = Settings.open(R.id.rlIncode, IncodeSetActivity.class);
	}

	private void submit(String code, String answer) {
		type(screen, R.id.etInviteCode, code);
		click(screen, R.id.btnOk);
		// The server answers asynchronously, so the helper polls for the toast text instead of
		// reading it once.
		TestSupport.waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theInvitersCodeIsTakenAndTheRowGoes() {
		submit("Y20002", "邀请码填写成功");
		TestSupport.waitFor("the close", screen::isFinishing);
		assertEquals("1", Store.find("Users", "userId", 1).get("is_inviteCode"));

		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TestSupport.waitFor("the settings list", () -> set.findViewById(R.id.rlIncode) != null);
		// A settings list built afresh after the change no longer shows the row.
		assertEquals(View.GONE, set.findViewById(R.id.rlIncode).getVisibility());
	}

	@Test
	public void anEmptyAnUnknownOrTheUsersOwnCodeIsRefused() {
		submit("", "请输入邀请码");
		submit("Y99999", "邀请码不存在");
		// Y10001 is the logged-in user's own code, which is refused.
		submit("Y10001", "不能填写自己的邀请码");
		assertFalse(screen.isFinishing());
		assertEquals("0", Store.find("Users", "userId", 1).get("is_inviteCode"));
	}
}
