/*
 * Follows bank cards through settings, the card editor, and the withdrawal screen's card picker
 * against the stub UsersBank table. next() consumes the next started intent and checks its target.
 * cards() waits for the card list to reach a given count. The tests add a card and reload the
 * list, refuse an empty card number, and pick a card for withdrawal. They then delete that card
 * and check that the session forgets it and a new withdrawal screen falls back to the default
 * card.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.set.SetActivity;
import com.ralmerex.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/**
	 * Takes the next started intent and asserts its target class. It fails with a
	 * NullPointerException if no screen was started.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Waits until the lvAddress list exists and its adapter holds exactly count rows, then returns
	 * that list.
	 */
	private static ListView cards(Activity select, int count) {
		TestSupport.waitFor(count + " cards", () -> select.findViewById(R.id.lvAddress) != null
				&& ((ListView) select.findViewById(R.id.lvAddress)).getAdapter().getCount() == count);
		return select.findViewById(R.id.lvAddress);
	}

	@Test
	public void theSettingsListAddsACard() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TestSupport.waitFor("the settings list", () -> set.findViewById(R.id.rlBank) != null);
		set.findViewById(R.id.rlBank).performClick();
		ActivityController<BankSelectActivity> select = Robolectric.buildActivity(BankSelectActivity.class,
				next(set, BankSelectActivity.class)).setup();
		assertEquals("银行卡管理", ((TextView) select.get().findViewById(R.id.tvTitle)).getText().toString());
		// The manage list opens with the two stored cards.
		cards(select.get(), 2);

		select.get().findViewById(R.id.ibAdd).performClick();
		BankEditActivity edit = Robolectric.buildActivity(BankEditActivity.class,
				next(select.get(), BankEditActivity.class)).setup().get();
		// The editor fills in the account holder's name, 张三, by itself.
		assertEquals("张三", ((TextView) edit.findViewById(R.id.tvRealName)).getText().toString());
		EditText cardno = edit.findViewById(R.id.etBankCardno);
		cardno.setText("6217000011112222");
		// The card field groups the digits in fours: "6217000011112222" becomes "6217 0000 1111
		// 2222". The stored value checked below keeps the plain digits.
		assertEquals("6217 0000 1111 2222", cardno.getText().toString());
		edit.findViewById(R.id.rlBank).performClick();
		ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Row 13 of the bank sheet is 浦东发展银行.
		banks.performItemClick(null, 13, 13);
		assertEquals("浦东发展银行", ((TextView) edit.findViewById(R.id.tvBankName)).getText().toString());
		edit.findViewById(R.id.btnSave).performClick();
		TestSupport.waitFor("the new card", edit::isFinishing);
		assertEquals("银行卡添加成功", ShadowToast.getTextOfLatestToast());
		// The new card is expected under bank_id 3.
		Map<String, Object> added = Store.find("UsersBank", "bank_id", 3);
		assertEquals("6217000011112222", added.get("bank_cardno"));
		assertEquals("浦东发展银行", added.get("bank_name"));

		// singleTask: the list screen gets the editor's start as a new intent and reloads
		select.newIntent(next(edit, BankSelectActivity.class));
		// After the new intent, the reloaded list shows three cards, and the title stays in manage
		// mode.
		cards(select.get(), 3);
		assertEquals("银行卡管理", ((TextView) select.get().findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void anEmptyCardNumberIsRefused() {
		// Opens the editor directly with flag -3.
		BankEditActivity edit = Robolectric.buildActivity(BankEditActivity.class,
				new Intent().putExtra("flag", -3)).setup().get();
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
		// Runs the looper for 300 ms so that any save request would have completed, then checks
		// that the table still has its two cards.
		TestSupport.runFor(300);
		assertEquals(2, Store.table("UsersBank").size());
	}

	@Test
	public void aCardPickedForWithdrawalIsForgottenOnceDeleted() {
		ActivityController<WithdrawalsActivity> withdrawals = Robolectric.buildActivity(WithdrawalsActivity.class,
				new Intent().putExtra("money", 1280.5)).setup();
		TextView cardno = withdrawals.get().findViewById(R.id.tvBankCardno);
		// The withdrawal screen loads its default card, the one ending in 3445.
		TestSupport.waitFor("the default card", () -> "尾号3445".equals(cardno.getText().toString()));

		withdrawals.get().findViewById(R.id.rlBankCard).performClick();
		BankSelectActivity pick = Robolectric.buildActivity(BankSelectActivity.class,
				next(withdrawals.get(), BankSelectActivity.class)).setup().get();
		assertEquals("选择银行卡", ((TextView) pick.findViewById(R.id.tvTitle)).getText().toString());
		// Picking row 1 finishes the picker at once. Its started intent is delivered back to the
		// withdrawal screen, which shows the card ending in 5678 with its bank logo.
		cards(pick, 2).performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		withdrawals.newIntent(next(pick, WithdrawalsActivity.class));
		assertEquals("尾号5678", cardno.getText().toString());
		assertEquals(R.drawable.icon_bank_pdfzyh,
				shadowOf(withdrawals.get().findViewById(R.id.ivBankLogo).getBackground()).getCreatedFromResId());
		// The pick is also kept in the session as bank_id 2, which the deletion below must clear.
		assertEquals(2, UserSession.getBank().getBank_id());

		// The flag "set" opens the list in manage mode, where a row click opens the editor instead
		// of returning a card.
		BankSelectActivity manage = Robolectric.buildActivity(BankSelectActivity.class,
				new Intent().putExtra("flag", "set")).setup().get();
		cards(manage, 2).performItemClick(null, 1, 1);
		BankEditActivity edit = Robolectric.buildActivity(BankEditActivity.class,
				next(manage, BankEditActivity.class)).setup().get();
		assertEquals("编辑银行卡", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
		edit.findViewById(R.id.btnDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Deletion goes through a confirmation dialog, and only its positive button deletes.
		confirm.findViewById(R.id.btnDialogPos).performClick();
		TestSupport.waitFor("the deletion", edit::isFinishing);
		assertEquals("已删除该银行卡", ShadowToast.getTextOfLatestToast());
		assertNull(Store.find("UsersBank", "bank_id", 2));
		// Deleting the picked card also clears it from the session.
		assertNull(UserSession.getBank());

		WithdrawalsActivity again = Robolectric.buildActivity(WithdrawalsActivity.class,
				new Intent().putExtra("money", 1280.5)).setup().get();
		TextView againCardno = again.findViewById(R.id.tvBankCardno);
		// A new withdrawal screen falls back to the default card ending in 3445.
		TestSupport.waitFor("the default card again", () -> "尾号3445".equals(againCardno.getText().toString()));
	}
}
