/*
 * Login fragment base that, once storage-write permission is granted, shows a message dialog on
 * every resume until the subclass calls setVersionChecked.
 */
package com.brilavo.smartphonepos.base;

import android.Manifest;

import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ScreenUtil;

public abstract class LoginBaseFragment extends BaseFragment {

	private boolean versionChecked;
	
	protected void setVersionChecked(){
		versionChecked=true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(ScreenUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(!versionChecked){
				// The message says checkVersion was not run. The fragment's handler is passed to
				// DialogHelper along with it.
				DialogHelper.showMessageDialog("没有执行checkVersion方法",
						2, 257, 
						getActivity(), handler);
			}
		}
	}
	
}
