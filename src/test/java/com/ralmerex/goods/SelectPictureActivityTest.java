/*
 * Opens product 201's share sheet and follows its two choices. The first is its own pictures,
 * shared either directly or through the preview screen; the second is its detail pictures. Each
 * path ends with the picture screen finishing. Only the picture paths write a GoodsShares row, and
 * the detail path instead shows the product page's detail section.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.example.online.R;
import com.example.online.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelectPictureActivityTest {

	/**
	 * The product page is kept because the detail test checks its detail section after the picture
	 * screen closes.
	 */
	private GoodsInfoActivity info;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		// The share flow runs with storage write permission already granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		info = GoodsInfoActivityTest.open(201);
	}

	/** The product's 分享 sheet: 0 its own pictures, 1 its detail pictures. */
	private SelectPictureActivity share(int item) {
		// Clicks the share button, then the chosen child of the sheet's content, and builds the
		// picture screen from the intent the product page started.
		info.findViewById(R.id.btnShare).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetContent)).getChildAt(item).performClick();
		Intent pictures = shadowOf(info).getNextStartedActivity();
		return Robolectric.buildActivity(SelectPictureActivity.class, pictures).setup().get();
	}

	@Test
	public void sharingThePicturesRecordsTheShare() {
		SelectPictureActivity activity = share(0);
		activity.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor("the share", activity::isFinishing);
		assertEquals(1, Store.where("GoodsShares", "goods_id", 201).size());
	}

	@Test
	public void sharingFromThePreviewRecordsTheShareToo() {
		SelectPictureActivity activity = share(0);
		// The save button opens the preview screen. Confirming there finishes both screens and
		// still records exactly one share.
		activity.findViewById(R.id.btnSave).performClick();
		SelectPictureViewActivity preview = Robolectric.buildActivity(SelectPictureViewActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		preview.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor("the share", () -> activity.isFinishing() && preview.isFinishing());
		assertEquals(1, Store.where("GoodsShares", "goods_id", 201).size());
	}

	@Test
	public void sharingTheDetailPicturesOpensTheDetail() {
		SelectPictureActivity activity = share(1);
		activity.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor("the share", activity::isFinishing);
		// The detail choice records no share and instead makes the product page show llDetail.
		TestSupport.waitFor("the detail", () -> info.findViewById(R.id.llDetail).getVisibility() == View.VISIBLE);
		assertEquals(0, Store.table("GoodsShares").size());
	}
}
