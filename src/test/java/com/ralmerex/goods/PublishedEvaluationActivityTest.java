/*
 * Files a complaint about product 201 from its product page. It submits the complaint form without
 * filling anything in, waits for the form to finish, and checks the toast and the single stored
 * complaint row for that product and supplier 2.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
public class PublishedEvaluationActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetServer();
		TestSupport.login();
	}

	@Test
	public void aComplaintAboutTheProductIsStored() {
		GoodsInfoActivity info = GoodsInfoActivityTest.open(201);
		info.findViewById(R.id.btnComplaint).performClick();
		Intent complaint = shadowOf(info).getNextStartedActivity();
		PublishedEvaluationActivity activity = Robolectric.buildActivity(PublishedEvaluationActivity.class, complaint)
				.setup().get();
		activity.findViewById(R.id.btnSubmit).performClick();
		// Submission is asynchronous, so the test waits for the form to finish before it reads the
		// toast or the Store.
		TestSupport.waitFor("the complaint", activity::isFinishing);
		assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Store.where("GoodsComplaints", "goods_id", 201).size());
		// The same complaint row also carries supplier_id 2.
		assertEquals(1, Store.where("GoodsComplaints", "supplier_id", 2).size());
	}
}
