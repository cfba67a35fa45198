/*
 * Checks that edits on the profile screen survive a save and a fresh open. Each test opens the
 * screen, waits in loaded until the server's user name shows, picks values in the dialogs the rows
 * open, saves and waits for the activity to finish. It then builds a new UserInfoActivity and
 * reads what the server now returns. Dialogs are found as ShadowDialog's latest dialog, so each
 * pick must follow the click that opened that dialog.
 */
package com.ralmerex.set;

import static com.ralmerex.set.Settings.click;
import static com.ralmerex.set.Settings.text;
import static com.ralmerex.set.Settings.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.example.online.R;
import com.example.online.TestSupport;
import com.ralmerex.myview.wheelcity.WheelAddressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	private static UserInfoActivity loaded(UserInfoActivity info) {
		// Waits for both the view and the name "seller", because the view can exist before the
		// profile load fills it; returns the same activity so calls can chain.
		TestSupport.waitFor("the profile", () -> info.findViewById(R.id.tvUserName) != null
				&& "seller".equals(text(info, R.id.tvUserName)));
		return info;
	}

	@Test
	public void sexAreaAndBirthdaySavedShowWhenOpenedAgain() {
		UserInfoActivity info = loaded(Settings.open(R.id.rlPerson, UserInfoActivity.class));

		click(info, R.id.rlSex);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 2, 2);

		click(info, R.id.rlAddress);
		Dialog area = ShadowDialog.getLatestDialog();
		((WheelAddressView) area.findViewById(R.id.wheelcity_country)).setCurrentItem(12);
		((WheelAddressView) area.findViewById(R.id.wheelcity_city)).setCurrentItem(2);
		((WheelAddressView) area.findViewById(R.id.wheelcity_ccity)).setCurrentItem(4);
		Settings.confirm();

		click(info, R.id.rlBirthday);
		Dialog date = ShadowDialog.getLatestDialog();
		((NumberPicker) date.findViewById(R.id.year)).setValue(1990);
		((NumberPicker) date.findViewById(R.id.month)).setValue(5);
		((NumberPicker) date.findViewById(R.id.day)).setValue(20);
		Settings.confirm();

		click(info, R.id.btnSave);
		TestSupport.waitFor("the save", info::isFinishing);
		assertEquals("用户信息修改成功！", ShadowToast.getTextOfLatestToast());
		// Asserts that the save also sent the shop-edit broadcast action.
		assertTrue(Settings.broadcast("czy.ACTION_SHOP_EDIT"));

		// A new activity rather than the old one, so the values have to come back from the server
		// and not from the views already filled.
		UserInfoActivity again = loaded(Robolectric.buildActivity(UserInfoActivity.class).setup().get());
		assertEquals("女", text(again, R.id.tvSex));
		assertEquals("福建省莆田市仙游县", text(again, R.id.tvAddress));
		assertEquals("1990-05-20", text(again, R.id.tvBirthday));
	}

	@Test
	public void saveNeedsAnAreaAndAnUntouchedPickerGivesTheFirstOne() {
		// Opened from the other settings row, rlUserInfo. With no area set, the save is refused
		// with a toast.
		UserInfoActivity info = loaded(Settings.open(R.id.rlUserInfo, UserInfoActivity.class));
		click(info, R.id.btnSave);
		assertEquals("请先设置地址信息", ShadowToast.getTextOfLatestToast());

		click(info, R.id.rlAddress);
		// Confirming without turning the wheels takes each wheel's first item, which gives the
		// first province, its city and its first county.
		Settings.confirm();
		assertEquals("北京市北京市东城区", text(info, R.id.tvAddress));
		click(info, R.id.btnSave);
		TestSupport.waitFor("the save", info::isFinishing);
		Map<String, Object> user = Store.find("Users", "userId", 1);
		// The stored row is the assertion message, so a failure prints the whole user map.
		assertTrue(user.toString(), "东城区".equals(user.get("county")) && "北京市".equals(user.get("province")));
	}

	@Test
	public void theWeChatAccountSavedShowsWhenOpenedAgain() {
		UserInfoActivity info = loaded(Settings.open(R.id.rlPerson, UserInfoActivity.class));
		type(info, R.id.etWeixin, "seller_wx");
		// The area is still required for a save, so the address dialog is confirmed with its
		// defaults before saving the WeChat account.
		click(info, R.id.rlAddress);
		Settings.confirm();
		click(info, R.id.btnSave);
		TestSupport.waitFor("the save", info::isFinishing);

		UserInfoActivity again = loaded(Robolectric.buildActivity(UserInfoActivity.class).setup().get());
		assertEquals("seller_wx", text(again, R.id.etWeixin));
	}
}
