/*
 * Tests the login password change. submit fills the old, new and repeated password and taps OK
 * without waiting. The length and match checks answer at once, while a wrong old password is only
 * reported after the server replies, so that case is polled. A success stores the new password for
 * user 1.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ModifypwdActivityTest {

	private ModifypwdActivity screen;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		screen = Settings.open(R.id.rlModifypwd, ModifypwdActivity.class);
	}

	private void submit(String oldPwd, String newPwd, String rePwd) {
		type(screen, R.id.etPassword, oldPwd);
		type(screen, R.id.etNewPassword, newPwd);
		type(screen, R.id.etRePassword, rePwd);
		click(screen, R.id.btnOk);
	}

	@Test
	public void changesTheLoginPassword() {
		submit("123456", "abcdef1", "abcdef1");
		TestSupport.waitFor("the change", screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef1", Store.find("Users", "userId", 1).get("password"));
	}

	@Test
	public void refusesAShortPasswordAMismatchAndAWrongOldOne() {
		// Five characters are refused, because at least six are needed.
		submit("123456", "12345", "12345");
		assertEquals("请输至少6个字符长度的密码！", ShadowToast.getTextOfLatestToast());
		submit("123456", "abcdef1", "abcdef2");
		assertEquals("两次输入的新密码不一样！", ShadowToast.getTextOfLatestToast());
		// The length and match pass here, so the request reaches the server, which rejects it and
		// keeps "123456".
		submit("654321", "abcdef1", "abcdef1");
		TestSupport.waitFor("the answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("123456", Store.find("Users", "userId", 1).get("password"));
	}
}
