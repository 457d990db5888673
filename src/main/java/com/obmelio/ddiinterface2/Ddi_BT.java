package com.obmelio.ddiinterface2;

import android.graphics.Bitmap;

public final class Ddi_BT {
	/**
	 * Runs on first use of the class. If the library is missing, that use fails with a link error.
	 */
	static
	{
		System.loadLibrary("xgd_bluetooth_jni");
	}
	/**
	 * 设置字库
	 * @param fontPath 字库路径
	 * @param type     字库类型
	 */
	public native int setfont(String fontPath,int type);

	/**
	 * @param data  数据
	 * @param lengh 数据长度
	 */
	public native int ddi_E_POS_data(byte[] data, int lengh);

	

	/**
	 * 将图片数据绘制到位图
	 * @param  bitmap     bitmap图片信息 
	 * @param  imageData  图片字模信息 
	 * @param  width      图片宽度
	 * @param  height     图片高度
	 */
	public native int drawIntoBitmap(Bitmap bitmap, byte[] imageData,int offsetx,int offsety, int width, int height);

}
