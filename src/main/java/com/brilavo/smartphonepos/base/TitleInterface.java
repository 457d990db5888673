/*
 * Title-bar operations that a fragment's host activity must implement: title text or resource, the
 * right icon, button, listener and visibility, the left button and visibility, and back
 * visibility. BaseFragment enforces this when it attaches.
 */
package com.brilavo.smartphonepos.base;

import android.view.View.OnClickListener;

public interface TitleInterface {
	public abstract void setTitleRes(int label);

	public abstract void setTitle(String title);

	public abstract void setRightIconRes(int iconId);

	public abstract void setRightVisible(boolean b);

	public abstract void setRightButton(String label, OnClickListener listener);

	public void setRightClickListener(OnClickListener rightClickListener);
	
	public abstract void setLeftVisible(boolean b);
	
	public abstract void setBackVisible(boolean visible);

	/**
	 * 设置左边按钮和点击事件
	 * 
	 * @param label
	 * @param listener
	 */
	public abstract void setLeftButton(String label, OnClickListener listener);
}
