package com.tormerix.zxing;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * The camera scan screen that ScanBinder starts: it hosts MipcaFragmentCaptrue, which reports
 * the code read through the "BarcodeResultAction" broadcast.
 */
public class MipcaActivityCapture extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setId(android.R.id.content + 1);
		setContentView(root);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(root.getId(), new MipcaFragmentCaptrue()).commit();
		}
	}
}
