/*
 * Tests setting the payment password with an SMS code. setUp asks for a code and waits until the
 * button counts down ("秒后重发"), which shows a code was issued; issuedCode reads it from user 1's
 * Smsverify row. The new password must be six digits, typed twice the same, with a well-formed
 * code. Only the check of the code's value waits for the server.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.text;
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
public class PaymentPwdActivityTest {

	private PaymentPwdActivity screen;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		screen = Settings.open(R.id.rlPaymentpwd, PaymentPwdActivity.class);
		click(screen, R.id.tvSmsverify);
		TestSupport.waitFor("the code", () -> text(screen, R.id.tvSmsverify).endsWith("秒后重发"));
	}

	private String issuedCode() {
		return (String) Store.find("Smsverify", "user_id", 1).get("code");
	}

	private void submit(String code, String newPwd, String rePwd) {
		type(screen, R.id.etSmsverify, code);
		type(screen, R.id.etNewPassword, newPwd);
		type(screen, R.id.etRePassword, rePwd);
		click(screen, R.id.btnOk);
	}

	@Test
	public void setsThePaymentPasswordWithTheSmsCode() {
		// On success, the cashpwd field of the user row holds the new password.
		submit(issuedCode(), "654321", "654321");
		TestSupport.waitFor("the change", screen::isFinishing);
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", Store.find("Users", "userId", 1).get("cashpwd"));
	}

	@Test
	public void refusesABadPasswordAMismatchAndABadCode() {
		// "12345a" has six characters but is not all digits, so it is refused.
		submit(issuedCode(), "12345a", "12345a");
		assertEquals("请输入6位数字作为密码！", ShadowToast.getTextOfLatestToast());
		submit(issuedCode(), "654321", "654320");
		assertEquals("两次输入的密码不一样！", ShadowToast.getTextOfLatestToast());
		// "12a" fails the format check on the device, before any request is made.
		submit("12a", "654321", "654321");
		assertEquals("输入验证码格式错误", ShadowToast.getTextOfLatestToast());
		// The code chosen is a six-digit one that differs from the issued code, so the format
		// passes and the server answers "验证码错误".
		submit(issuedCode().equals("111111") ? "222222" : "111111", "654321", "654321");
		TestSupport.waitFor("the answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}
}
