package com.example.online;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void inflatesTheUpdateDialogThroughTheGeneratedR() {
		View dialog = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.version_dialog, null);
		assertTrue(dialog.findViewById(R.id.btnOk) instanceof Button);
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
	}
}
