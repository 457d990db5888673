/*
 * Runs a portrait barcode scan screen. It opens the camera through CameraManager, puts a
 * CameraPreview wired to mPreviewCb and autoFocusCB into fl_preview, and sweeps a scan line over
 * it. The first decoded result, or an empty code on timeout, is broadcast as "BarcodeResultAction"
 * inside this app's package, and then the activity unregisters its receiver and finishes. A
 * "finishBarcodeAction" broadcast or the back key closes it the same way. onPause releases the
 * camera, and onResume builds a new camera and preview if none is open.
 */
package com.tormerix.zbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormerix.base.application.BaseActivity;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.MResource;
import com.tormerix.zxing.utils.BeepManager;
import com.dtr.zbar.build.CameraManager;
import com.dtr.zbar.build.CameraPreview;
import com.dtr.zbar.build.MyPreviewCallBack;

import java.io.IOException;
import java.lang.reflect.Field;

public class ZbarScanActivity extends BaseActivity
{
	private Camera mCamera;
	private CameraPreview mPreview;
	private RelativeLayout rl_container;
	private FrameLayout fl_preview;
	private RelativeLayout rl_crop;
	private ImageView img_scan_line;
	private Handler autoFocusHandler;
	private CameraManager mCameraManager;
	private BeepManager beepManager;
	/**
	 * Gates the autofocus loop in doAutoFocus. It is cleared on a decode result or a camera
	 * release, and set again in onResume.
	 */
	private boolean isPreviewing = true;
	/**
	 * One-shot flag: once set, sendBroadcast ignores later results and timeouts.
	 */
	private boolean isCodeScanned = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_zbar"));
		super.setTimeoutSec(GlobalTransData.getInstance().ScanTimeout);
		// Registered here and unregistered only in CloseBarcode, so each registration pairs with
		// exactly one close.
		receiver = new finishBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("finishBarcodeAction");
		registerReceiver(receiver, intentFilter);
		setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		beepManager = new BeepManager(this);
		initViews();
		initCamera();
	}

	private void initViews()
	{
		rl_container = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "capture_container"));
		fl_preview = (FrameLayout) findViewById(MResource.getIdByName(getApplication(), "id", "capture_preview"));
		rl_crop = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "capture_crop_view"));
		img_scan_line = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "capture_scan_line"));
	}

	private void initCamera()
	{
		autoFocusHandler = new Handler();
		mCameraManager = new CameraManager(this);
		try
		{
			mCameraManager.openDriver();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mCamera = mCameraManager.getCamera();

		mPreview = new CameraPreview(this, mCamera, mPreviewCb, autoFocusCB);
		fl_preview.addView(mPreview);

		// Moves the line from 0 to 0.8 of the parent's height. For a 1000 px parent it travels 0
		// to 800 px in 3 s, then back, since the repeat count -1 means infinite and REVERSE plays
		// each pass backwards.
		TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.8f);
		mAnimation.setDuration(3000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		img_scan_line.startAnimation(mAnimation);
	}

	MyPreviewCallBack mPreviewCb = new MyPreviewCallBack()
	{
		@Override
		public void onDecodeResult(String decodeResult)
		{
			isPreviewing = false;
			beepManager.playBeepSoundAndVibrate();
			// Stops further autofocus requests and beeps before handing the text to the one-shot
			// sender.
			sendBroadcast(decodeResult);
		}

		@Override
		public CameraManager getCameraManager()
		{
			return mCameraManager;
		}

		@Override
		public View getCropView()
		{
			return rl_crop;
		}

		@Override
		public int getScreenHeight()
		{
			// The size of the laid-out container rather than the display, so it reads 0 until
			// layout has run.
			return rl_container.getHeight();
		}

		@Override
		public int getScreenWidth()
		{
			return rl_container.getWidth();
		}

		@Override
		public int getStatusBarHeight()
		{
			return getStatusHeight();
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback()
	{
		public void onAutoFocus(boolean success, Camera camera)
		{
			// Repeats focusing every second whether or not the last focus succeeded: this posts
			// doAutoFocus, which calls autoFocus with this same callback again.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable()
	{
		public void run()
		{
			// Without this check, the loop would keep calling autoFocus on a camera already closed
			// by releaseCamera.
			if (isPreviewing)
			{
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};

	// Reads the status bar height from the internal system dimen resource
	private int getStatusHeight()
	{
		try
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any lookup or parse failure is only logged, and the height falls back to 0.
		return 0;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A camera released in onPause is opened again with a new preview.
		if (mCameraManager.getCamera() == null)
		{
			// The old preview view is removed first, so fl_preview never holds two previews after
			// initCamera adds a new one.
			isPreviewing = true;
			fl_preview.removeView(mPreview);
			initCamera();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		releaseCamera();
		beepManager.close();
	}

	private void releaseCamera()
	{
		if (mCamera != null)
		{
			isPreviewing = false;
			mCameraManager.closeDriver();
		}
	}

	private void sendBroadcast(String code)
	{
		// Only the first result or timeout is sent. A frame decoded or a timeout due before the
		// activity has finished is dropped, so CloseBarcode runs once.
		if (isCodeScanned)
		{
			return;
		}
		isCodeScanned = true;
		LogUtil.i(ZbarScanActivity.class, "发送广播BarcodeResultAction");
		Intent intent = new Intent("BarcodeResultAction");
		intent.setPackage(getPackageName());
		intent.putExtra("code", code);
		sendBroadcast(intent);
		CloseBarcode();
	}
	
	private finishBroadcastReceiver receiver = null;
	public class finishBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(finishBroadcastReceiver.class, "进入finishBroadcastReceiver");
			LogUtil.i(finishBroadcastReceiver.class, "接收广播finishBarcodeAction");
			CloseBarcode();
	    }
	}
	
	private void CloseBarcode(){
		LogUtil.i(ZbarScanActivity.class, "关闭扫描Activity");
		unregisterReceiver(receiver);
		finish();
	}
	
	@Override
	protected void handlerTimeoutMsg() {
		super.handlerTimeoutMsg();
		// An empty code tells listeners the scan timed out. It goes through the same one-shot
		// path, so a timeout after a real result sends nothing.
		sendBroadcast("");
	}
	
	@Override    
	public void onBackPressed() {    
		super.onBackPressed();
		CloseBarcode();
	}
	
}
