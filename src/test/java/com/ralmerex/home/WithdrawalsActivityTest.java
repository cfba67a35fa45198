/*
 * Tests cash withdrawal from the assets screen against the stub server. The assets screen shows
 * the balance and opens the withdrawal screen with the default bank card; the fee is computed as
 * the amount is typed, and a payment-password pad submits the request. setUp always opens the
 * assets screen and waits for its balance of 1280.50, which the later balance checks start from.
 * The server has the last word: a wrong password, or a balance that fell while the screen was
 * open, is refused and nothing is written.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalsActivityTest {

	/**
	 * Kept across a test so that, after a withdrawal, the same screen can be checked for the
	 * refreshed balance.
	 */
	private MyAssetsActivity assets;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		assets = Robolectric.buildActivity(MyAssetsActivity.class).setup().get();
		TextView balance = assets.findViewById(R.id.tvAssets);
		// Waiting here ensures the assets screen has its data before the withdrawal row is tapped.
		TestSupport.waitFor("the balance", () -> "1280.50".equals(balance.getText().toString()));
	}

	/** MyAssets → withdrawal screen with the balance, its default card shown. */
	private WithdrawalsActivity openWithdrawals() {
		assets.findViewById(R.id.rlWithdrawals).performClick();
		Intent started = shadowOf(assets).getNextStartedActivity();
		WithdrawalsActivity withdrawals = Robolectric.buildActivity(WithdrawalsActivity.class, started).setup().get();
		TextView cardno = withdrawals.findViewById(R.id.tvBankCardno);
		// The card number is shown by its last four digits; seeing it means the card request has
		// finished.
		TestSupport.waitFor("the default card", () -> "尾号3445".equals(cardno.getText().toString()));
		return withdrawals;
	}

	@Test
	public void withoutACardTheCardRowOpensTheNewCardScreen() {
		// With no bank cards, the screen shows the add-card hint and the card row leads to card
		// editing.
		Store.clear("UsersBank");
		assets.findViewById(R.id.rlWithdrawals).performClick();
		WithdrawalsActivity withdrawals = Robolectric.buildActivity(WithdrawalsActivity.class,
				shadowOf(assets).getNextStartedActivity()).setup().get();
		TestSupport.waitFor("the add-card hint", () -> withdrawals.findViewById(R.id.tvNewCard).isShown());
		withdrawals.findViewById(R.id.rlBankCard).performClick();
		assertEquals(BankEditActivity.class.getName(), shadowOf(withdrawals).getNextStartedActivity().getComponent().getClassName());
	}

	/** Saves the amount and types the payment password into the pad. */
	private void submit(WithdrawalsActivity withdrawals, String pwd) {
		withdrawals.findViewById(R.id.btnSave).performClick();
		// Tapping save opens the password pad, which is the latest dialog.
		Dialog pad = ShadowDialog.getLatestDialog();
		((EditText) pad.findViewById(R.id.etPwd)).setText(pwd);
		// Typing the full password dismisses the pad by itself, with no button press.
		assertFalse(pad.isShowing());
	}

	private double storedBalance() {
		// Reads user 1's money field from the stub store as a number.
		return Store.number(Store.find("Users", "userId", 1).get("money"));
	}

	@Test
	public void withdrawsWithTheFeeAndTheAssetsShowTheLowerBalance() {
		WithdrawalsActivity withdrawals = openWithdrawals();
		assertEquals("工商银行", ((TextView) withdrawals.findViewById(R.id.tvBankName)).getText().toString());
		((EditText) withdrawals.findViewById(R.id.etPrice)).setText("100");
		// feerate 0.6 is a percentage: 0.6% of 100
		assertEquals("0.6", ((TextView) withdrawals.findViewById(R.id.tvFee)).getText().toString());

		submit(withdrawals, "666666");
		TestSupport.waitFor("the withdrawal", withdrawals::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// 1280.5 − 100 = 1180.5, so the stored balance drops by the amount only and the 0.6 fee is
		// not taken from it.
		assertEquals(1180.5, storedBalance(), 0.001);
		TextView balance = assets.findViewById(R.id.tvAssets);
		// The assets screen reloads after the withdrawal screen finishes and shows the new balance
		// to two decimals.
		TestSupport.waitFor("the new balance", () -> "1180.50".equals(balance.getText().toString()));
	}

	@Test
	public void aWrongPaymentPasswordIsRefused() {
		WithdrawalsActivity withdrawals = openWithdrawals();
		((EditText) withdrawals.findViewById(R.id.etPrice)).setText("100");
		submit(withdrawals, "123456");
		TestSupport.waitFor("the answer", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(withdrawals.isFinishing());
		// A refused withdrawal leaves the stored balance unchanged.
		assertEquals(1280.5, storedBalance(), 0.001);
	}

	@Test
	public void aWithdrawalAboveTheBalanceIsRefused() {
		WithdrawalsActivity withdrawals = openWithdrawals();
		EditText price = withdrawals.findViewById(R.id.etPrice);
		price.setText("2000");
		// An amount above the balance is capped as it is typed: a toast appears and the field is
		// reset to the full balance.
		assertEquals("最多只能提现￥1280.50", ShadowToast.getTextOfLatestToast());
		assertEquals("1280.50", price.getText().toString());

		// the balance drops on the server while the screen is open
		Store.update("Users", "userId", 1, Store.record("money", 80.5));
		// The screen still submits its capped 1280.50, which the server checks against the new
		// 80.5 and refuses.
		submit(withdrawals, "666666");
		TestSupport.waitFor("the answer", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(withdrawals.isFinishing());
		assertEquals(80.5, storedBalance(), 0.001);
		// No Profitcash record is written on refusal.
		assertTrue(Store.table("Profitcash").isEmpty());
	}
}
