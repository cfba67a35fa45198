/*
 * Checks the designer entry on the shop tab. It must open the designer list, which shows the
 * seeded designers with the first one named as expected. Calling a designer must ask for
 * confirmation and then start a phone call to that designer's number. CALL_PHONE is granted first,
 * because an ACTION_CALL intent requires that permission.
 */
package com.ralmerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DesignerActivityTest {

	/**
	 * The application whose shadow grants the call permission.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	/**
	 * Builds the main screen, switches to the shop tab, and waits until the designer entry exists
	 * so callers can tap it.
	 */
	private MainActivity openShopTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStore).performClick();
		TestSupport.waitFor("the shop tab", () -> main.findViewById(R.id.llDesigner) != null);
		return main;
	}

	@Test
	public void designersFromTheShopTabAndACall() {
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		MainActivity main = openShopTab();
		main.findViewById(R.id.llDesigner).performClick();
		// The designer screen is built from the intent the shop tab started, so it receives the
		// same extras as a real launch.
		DesignerActivity designers = Robolectric.buildActivity(DesignerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView recycler = (RecyclerView) designers.findViewById(R.id.recyclerview);
		TestSupport.waitFor("the designers", () -> recycler.getAdapter().getItemCount() > 0);
		// The adapter counts three designers plus one footer row at the end, giving four.
		assertEquals(4, recycler.getAdapter().getItemCount()); // three and the end footer
		// A RecyclerView creates no child views until it is measured and laid out. Without these
		// two calls, getChildAt(0) would return null.
		recycler.measure(0, 0);
		recycler.layout(0, 0, 480, 800);
		assertEquals("李明", ((TextView) recycler.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

		recycler.getChildAt(0).findViewById(R.id.btnCall).performClick();
		// Taps the positive button of the confirmation dialog; the call intent is read from the
		// designer screen only after that.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPos).performClick();
		Intent call = shadowOf(designers).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}
}
