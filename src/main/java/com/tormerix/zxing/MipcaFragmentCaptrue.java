/*
 * Hosts a scan screen inside a fragment using the shared DecoderLibrary. onCreateView initialises
 * DecodeEngine and takes the shared decoder. If one was obtained, it registers this fragment as
 * its callback, adds the decoder's camera preview view to fl_preview and animates the scan line.
 * Lifecycle methods drive the decoder: onResume starts the preview and decoding, onPause stops
 * them and closes the camera, and hiding only pauses decoding. Each receivedDecodedData call beeps
 * and broadcasts "BarcodeResultAction" with the code inside this app's package. There is no
 * one-shot guard, and the fragment does not close itself.
 */
package com.tormerix.zxing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.MResource;
import com.tormerix.zxing.utils.BeepManager;
import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;

public class MipcaFragmentCaptrue extends Fragment implements  DecoderLibrary.DecoderLibraryCallBack{

	private View mainView = null;
	private DecoderLibrary mDecodeLibrary;
	private BeepManager beepManager;
	private ImageView img_scan_line;
	private FrameLayout fl_preview;
	/**
	 * The decoder's own preview view, added in initCamera and detached in onDestroyView.
	 */
	private View cameraPreview;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------onCreateView-----------------");
		mainView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "activity_zbar"), null);
		getActivity().setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		beepManager = new BeepManager(getActivity());
		initViews();
		DecodeEngine.init(getActivity(), "YOUR_ACCESS_KEY");
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------DecodeEngine.init-----------------");
		// On failure this is only logged and mDecodeLibrary stays null. The camera setup and
		// every lifecycle method below then skip the decoder.
		try {
			mDecodeLibrary = DecoderLibrary.sharedObject(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------DecoderLibrary.sharedObject-----------------");
		if(mDecodeLibrary != null) {
			initCamera();
		}
		return mainView;
	}
	
	private void initViews() {
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------initViews-----------------");
		fl_preview = (FrameLayout) mainView.findViewById(MResource.getIdByName(getActivity(), "id", "capture_preview"));
		img_scan_line = (ImageView) mainView.findViewById(MResource.getIdByName(getActivity(), "id", "capture_scan_line"));
	}

	private void initCamera() {
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------initCamera-----------------");
		// Registers this fragment so decoded strings arrive in receivedDecodedData.
		mDecodeLibrary.setCallback(this);
		cameraPreview = mDecodeLibrary.getCameraPreview();
		if(cameraPreview != null) {
			int hashCode = cameraPreview.hashCode();
			LogUtil.i(MipcaFragmentCaptrue.class, "cameraPreview:hashcode " + hashCode);
		}
		fl_preview.addView(cameraPreview);
		// The same sweep as the activity's scan line: 0 to 0.8 of the parent height over 3 s,
		// reversing forever.
		TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.8f);
		mAnimation.setDuration(3000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		img_scan_line.startAnimation(mAnimation);
	}

	@SuppressLint("NewApi")
	public void closeCamera() {
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------closeCamera-----------------");
		// Public, so it guards against a decoder that failed to load.
		if(mDecodeLibrary == null) return;
		mDecodeLibrary.stopDecoding();
		mDecodeLibrary.stopCameraPreview();
		mDecodeLibrary.closeCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------onResume-----------------");
		startScanning();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------onHiddenChanged-----------------");
		LogUtil.i(MipcaFragmentCaptrue.class, "hidden = " + hidden);
		if(mDecodeLibrary == null) return;
		if(hidden) {
			// Only decoding is toggled; the camera preview keeps running while hidden.
			mDecodeLibrary.stopDecoding();
		} else {
			mDecodeLibrary.startDecoding();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------onPause-----------------");
		stopScanning();
		// stopScanning halts decoding and the preview, and then closeCamera releases the camera
		// itself.
		closeCamera();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------onDestroyView-----------------");
		beepManager.close();
		// The preview view belongs to a shared decoder object. Detaching it here lets a recreated
		// view add it to a new container, because Android throws if a view that already has a
		// parent is added again.
		fl_preview.removeView(cameraPreview);
	}

	void stopScanning() {
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------stopScanning-----------------");
		if(mDecodeLibrary == null) return;
		mDecodeLibrary.stopDecoding();
		mDecodeLibrary.stopCameraPreview();
	}

	void startScanning() {
		LogUtil.i(MipcaFragmentCaptrue.class, "----------------startScanning-----------------");
		if(mDecodeLibrary == null) return;
		mDecodeLibrary.startCameraPreview();
		mDecodeLibrary.startDecoding();
	}
	
	@Override
	public void receivedDecodedData(String decodeData) {
		LogUtil.e(MipcaFragmentCaptrue.class, "扫码结果为:" + decodeData);
		beepManager.playBeepSoundAndVibrate();
		// Unlike the activity, this sends every result it receives, so listeners may get several
		// broadcasts per scan session.
		sendBroadcast(decodeData);
	}

	private void sendBroadcast(String code)
	{
		LogUtil.i(MipcaFragmentCaptrue.class, "发送广播BarcodeResultAction");
		Intent intent = new Intent("BarcodeResultAction");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("code", code);
		getActivity().sendBroadcast(intent);
	}
}
