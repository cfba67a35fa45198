// Stand-in for the camera barcode scanner screen (the zxing demo's MipcaActivityCapture): there is
// no camera to scan with, so it finishes at once with RESULT_CANCELED and no code.
package com.zxing;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
