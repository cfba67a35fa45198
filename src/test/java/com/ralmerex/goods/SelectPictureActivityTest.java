package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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

	private SelectPictureActivity activity;

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GoodsInfoActivity info = GoodsInfoActivityTest.open(201);
		info.findViewById(R.id.btnShare).performClick();
		// The sheet's first item: the product's own pictures.
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetContent)).getChildAt(0).performClick();
		Intent pictures = shadowOf(info).getNextStartedActivity();
		activity = Robolectric.buildActivity(SelectPictureActivity.class, pictures).setup().get();
	}

	@Test
	public void sharingThePicturesRecordsTheShare() {
		activity.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor("the share", activity::isFinishing);
		assertEquals(1, Store.where("GoodsShares", "goods_id", 201).size());
	}

	@Test
	public void sharingFromThePreviewRecordsTheShareToo() {
		activity.sendBroadcast(new Intent("czy.ACTION_SELECT_PIC").putExtra("ok", true));
		TestSupport.waitFor("the share", activity::isFinishing);
		assertEquals(1, Store.where("GoodsShares", "goods_id", 201).size());
	}
}
