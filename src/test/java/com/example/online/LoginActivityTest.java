/*
 * Robolectric tests that drive LoginActivity and ResetPasswordActivity against the stub server.
 * Each test resets the server and opens a new login screen. It then types into the two fields,
 * clicks, and waits for the asynchronous answer before checking what ended up in UserSession, in
 * the broadcasts and in the server's Store. The tests rely on the reset seeding a user "seller"
 * with password 123456 and id 1.
 */
package com.example.online;

import static com.example.online.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A new activity is built for each test, so no typed text carries over between tests.
	 */
	private LoginActivity login;

	@Before
	public void setUp() {
		// The server is reset before the activity is built, so the screen's first requests already
		// see fresh data.
		TestSupport.resetServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(String userName, String password) {
		((EditText) login.findViewById(R.id.etUserName)).setText(userName);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
	}

	@Test
	public void logsInStoresTheSessionTellsTheListenersAndAnswersOne() {
		type("seller", "123456");
		login.findViewById(R.id.btnLogin).performClick();
		// A successful login ends by finishing the screen, so the test waits on isFinishing before
		// reading the session.
		waitFor("the login", login::isFinishing);

		// MainActivityTest passes the same result code 1 back as the sign of a successful login.
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("1", UserSession.getUserId());
		assertEquals("seller", UserSession.getLoginUser());
		assertEquals("123456", UserSession.getString("password"));
		assertEquals("店主", UserSession.getString("lev_name"));
		// The shadow application records every broadcast sent during the test. The login must have
		// sent all three of these actions.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> "czy.ACTION_SET_JIGUANG_SDK".equals(i.getAction())));
		assertTrue(sent.stream().anyMatch(i -> "czy.ACTION_SHOP_EDIT".equals(i.getAction())));
		assertTrue(sent.stream().anyMatch(i -> "czy.ACTION_SET".equals(i.getAction())));
	}

	@Test
	public void aWrongPasswordGetsTheServersMessageAndNoSession() {
		type("seller", "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// The refusal text comes from the server, so the test polls for that toast.
		waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The result is "" because getUserId turns a missing id into an empty string.
		assertEquals("", UserSession.getUserId());
	}

	@Test
	public void anEmptyFieldIsNotSent() {
		type("seller", "");
		login.findViewById(R.id.btnLogin).performClick();
		// No waiting is needed, because the empty-field check happens on the click itself. The
		// password is checked when the name is filled, and the name message appears when the name
		// is empty.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type("", "123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// Running the looper for a while shows that no request went out that could finish the
		// screen.
		TestSupport.runFor(300);
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordSendsTheCodeAndTheResetScreenSetsANewPassword() {
		type("seller", "");
		login.findViewById(R.id.tvForgetPwd).performClick();
		// Tapping the forget link with a name typed opens the reset screen and passes that name as
		// "user_name".
		waitFor("the reset screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("seller", next.getStringExtra("user_name"));

		// A token is set here so the test can later show that a wrong code leaves it in place.
		UserSession.setAccessToken("client-token");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
		// This reads the code the server stored for user 1. The wrong code is then chosen as a
		// different six-digit string, so it can never match by accident.
		String code = (String) Store.find("Smsverify", "user_id", 1).get("code");
		((EditText) reset.findViewById(R.id.etSmsverify)).setText("000000".equals(code) ? "111111" : "000000");
		((EditText) reset.findViewById(R.id.etNewPassword)).setText("abcdef");
		((EditText) reset.findViewById(R.id.etRePassword)).setText("abcdef");
		reset.findViewById(R.id.btnNextStep).performClick();
		waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
		// A wrong code keeps the session.
		assertEquals("client-token", UserSession.getToken());

		((EditText) reset.findViewById(R.id.etSmsverify)).setText(code);
		reset.findViewById(R.id.btnNextStep).performClick();
		waitFor("the reset", reset::isFinishing);
		// A correct code updates the password in the server's Store, stores the name in the
		// session, and sends the user back to LoginActivity.
		assertEquals("abcdef", Store.find("Users", "userName", "seller").get("password"));
		assertEquals("seller", UserSession.getString("userName"));
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
	}
}
